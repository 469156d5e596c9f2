/*
 * Keeps the lines of the assets.index asset file in memory so callers can test whether an asset
 * path is listed or find every listed path under a prefix. The single instance reads the whole
 * file on the first getInstance call. preload makes that first call on a background thread so the
 * read is done before it is needed. Later lookups only scan the in-memory list.
 */
package cynelia.com.occasio.utils;

import android.os.AsyncTask;

import cynelia.com.occasio.BaseOccasioApplication;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Loads the asset index from assets.index, one asset path per line.
 * This lets you query for assets in any subdirectory of assets without
 * hardcoding the sub path.
 */
public class AssetIndex
{
    /**
     * Index lines in file order, with any duplicates kept.
     */
    private final List<String> entries;
    private static AssetIndex instance = null;

    /**
     * Synchronized so a background preload and a call from another thread cannot both build an
     * instance and read the file twice.
     */
    public static synchronized AssetIndex getInstance()
    {
        if(instance == null)
        {
            instance = new AssetIndex();
        }

        return instance;
    }

    /**
     * Loads the asset index into the instance field on a background thread, as reading it is io heavy.
     */
    public static void preload()
    {
        (new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void[] voids)
            {
                // Only the side effect matters here: the call builds and caches the instance.
                getInstance();

                return null;
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private AssetIndex()
    {
        this.entries = new ArrayList<>();

        InputStream istream = null;
        Scanner scanner = null;

        try
        {
            istream = BaseOccasioApplication.getContext().getAssets().open("assets.index");
            scanner = new Scanner(new BufferedInputStream(istream));

            while(scanner.hasNextLine())
            {
                this.entries.add(scanner.nextLine());
            }

            scanner.close();
            istream.close();
        }
        catch(IOException e)
        {
            // The error is printed and the index keeps whatever lines were read, so lookups simply
            // miss.
            e.printStackTrace();
        }
        finally
        {
            if(scanner != null)
            {
                scanner.close();
            }

            if(istream != null)
            {
                try
                {
                    istream.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean contains(String asset)
    {
        return this.entries.contains(asset);
    }

    /**
     * Linear scan returning a new list in file order; for example, prefix "sounds/" matches
     * "sounds/click.ogg".
     */
    public List<String> findWithPrefix(String prefix)
    {
        List<String> found = new ArrayList<>();

        for(String entry : this.entries)
        {
            if(entry.startsWith(prefix))
            {
                found.add(entry);
            }
        }

        return found;
    }
}
