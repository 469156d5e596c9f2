package storage;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;

import cynelia.com.occasio.utils.FileStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * A tree of the app's data files, either packaged in the assets or on the device; paths given to
 * it start with its root path.
 */
public class Directories {

    public enum DirectorySource {
        AssetBased,
        FileBased
    }

    private final DirectorySource source;
    private final String rootPath;

    public Directories(DirectorySource source, String rootPath) {
        this.source = source;
        this.rootPath = rootPath;
    }

    public String getRootPath() {
        return rootPath;
    }

    public static Context context() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean exists(String path) {
        if (source == DirectorySource.FileBased) return new File(path).exists();
        try {
            String[] children = context().getAssets().list(path);
            if (children != null && children.length > 0) return true;
            context().getAssets().open(path).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * @return the file's text, or null when it can't be read
     */
    public String readFile(String path) {
        try {
            if (source == DirectorySource.FileBased) return FileStore.readStream(new FileInputStream(path));
            return FileStore.readStream(context().getAssets().open(path));
        } catch (IOException e) {
            return null;
        }
    }

    public String readText(String path) {
        return readFile(path);
    }

    public Uri getUri(String path) {
        if (source == DirectorySource.FileBased) return Uri.fromFile(new File(path));
        return Uri.parse("file:///android_asset/" + path);
    }

    public Typeface loadTypeface(String path) {
        try {
            if (source == DirectorySource.FileBased) return Typeface.createFromFile(path);
            return Typeface.createFromAsset(context().getAssets(), path);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The app's bundled data.
     */
    public static class BinaryDirectory extends Directories {
        public BinaryDirectory(DirectorySource source, String rootPath) {
            super(source, rootPath);
        }
    }

    /**
     * The app's static files.
     */
    public static class StaticDirectory extends Directories {
        public StaticDirectory(DirectorySource source, String rootPath) {
            super(source, rootPath);
        }
    }
}
