package cynelia.com.occasio.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;

import cynelia.com.occasio.BaseOccasioApplication;

import java.io.FileNotFoundException;
import java.io.IOException;

public class OccasioAssetProvider extends ContentProvider {
    public static Uri assetUri(String assetFileName) {
        return Uri.parse("content://" + BaseOccasioApplication.getContext().getPackageName() + ".asset/" + assetFileName);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        AssetManager assetManager = getContext().getAssets();
        String path = uri.getPath();

        // A missing or empty path names no asset, so it fails before AssetManager is consulted.
        if (path == null || path.isEmpty()) {
            throw new FileNotFoundException();
        }

        // The URI path starts with a slash, which is dropped: assetUri("img/a.png") gives the path
        // "/img/a.png" and the asset name "img/a.png".
        String fileName = path.substring(1);

        AssetFileDescriptor ret = null;
        // If the asset cannot be opened, the error is printed and a FileNotFoundException is
        // thrown.
        try {
            ret = assetManager.openFd(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            FileNotFoundException notFound = new FileNotFoundException(fileName);
            // The IOException is kept as the cause, so the original reason survives conversion to
            // FileNotFoundException, the only checked type this method may throw.
            notFound.initCause(e);
            throw notFound;
        }

        return ret;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}
