/*
 * Computes a hex digest of a directory tree with a caller-named MessageDigest algorithm. hashPath
 * starts the recursion. Each directory's non-hidden children are visited in sorted name order:
 * files are digested by content and subdirectories by the same recursion. The directory's hash is
 * the digest of the names and child hashes strung together, and any failure returns null, which
 * travels up to hashPath.
 */
package cynelia.com.occasio.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FileHashUtils
{
    private static String toHex(byte[] array)
    {
        StringBuilder sb = new StringBuilder();

        for (byte b : array)
        {
            // Adding 0x100 forces three hex digits, so substring(1) keeps two with a leading zero:
            // byte 0x0a gives 266, then "10a", then "0a".
            sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
        }

        return sb.toString();
    }

    private static String hashDirectory(File directory, String algorithm)
    {
        // The path must be a listable directory: if list returns null, Arrays.asList throws
        // NullPointerException.
        List<String> subFiles = Arrays.asList(directory.list(new FilenameFilter()
        {
            @Override
            public boolean accept(File directory, String name)
            {
                return !name.startsWith(".");
            }
        }));
        // Sorting makes the hash independent of the order in which the file system lists entries.
        Collections.sort(subFiles);

        StringBuilder builder = new StringBuilder();

        for(String subPath : subFiles)
        {
            // Including the name means renaming a child changes the directory hash even when the
            // contents match.
            builder.append(subPath);

            File subFile = new File(directory, subPath);

            String subHash;

            if(subFile.isDirectory())
            {
                subHash = hashDirectory(subFile, algorithm);
            }
            else
            {
                subHash = hashFile(subFile, algorithm);
            }

            // A child that could not be hashed makes the whole tree's hash unavailable.
            if(subHash == null)
            {
                return null;
            }

            builder.append(subHash);
        }

        return hashString(builder.toString(), algorithm);
    }

    public static String hashPath(String path, String algorithm)
    {
        return hashDirectory(new File(path), algorithm);
    }

    private static String hashFile(File file, String algorithm)
    {
        FileInputStream fis = null;

        try
        {
            fis = new FileInputStream(file);
            MessageDigest digest = MessageDigest.getInstance(algorithm);

            // Reads in 1024-byte chunks so large files are not loaded whole.
            byte[] byteArray = new byte[1024];
            int bytesCount = 0;

            while ((bytesCount = fis.read(byteArray)) != -1)
            {
                digest.update(byteArray,0,bytesCount);
            }

            return toHex(digest.digest());
        }
        catch (NoSuchAlgorithmException | IOException e)
        {
            Log.v("HashUtils", "Could not generate hash from file");
            e.printStackTrace();
        }
        finally
        {
            if(fis != null)
            {
                try
                {
                    fis.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    private static String hashString(String string, String algorithm)
    {
        try
        {
            // Takes UTF-8 bytes so the same names give the same hash whatever the device's default
            // charset.
            return toHex(MessageDigest.getInstance(algorithm).digest(string.getBytes("UTF-8")));
        }
        catch(NoSuchAlgorithmException | UnsupportedEncodingException e)
        {
            Log.v("HashUtils", "Could not generate hash from String");
            e.printStackTrace();
        }

        return null;
    }
}
