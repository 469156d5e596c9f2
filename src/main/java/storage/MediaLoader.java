package storage;

import cynelia.com.occasio.BaseOccasioApplication;
import cynelia.com.occasio.data_management.ManifestUnloadableException;
import cynelia.com.occasio.io.types.data.media.MediaItem;
import cynelia.com.occasio.update_notifications.UpdateManager;
import cynelia.com.occasio.utils.FileStore;

/**
 * Finds media items by id: each item is a folder media/&lt;id&gt; holding a manifest.json, made by
 * the user on the device or bundled with the app's data.
 */
public final class MediaLoader {
    private static final String MEDIA = "media";
    /**
     * Posted when the app's data changes.
     */
    public static final UpdateManager Updatables = new UpdateManager();

    private MediaLoader() {
    }

    public static Directories getUserDirectories() {
        return new Directories(Directories.DirectorySource.FileBased, Directories.context().getFilesDir().getPath());
    }

    private static Directories getBinaryDirectory() {
        try {
            return BaseOccasioApplication.getContext().getBinaryDirectory();
        } catch (ManifestUnloadableException e) {
            return null;
        }
    }

    /**
     * @return the data bundled with the app, or null when the app has none
     */
    public static DataDirector getPreferredDataDirector() {
        Directories directories = getBinaryDirectory();
        return directories == null ? null : new DataDirector(directories);
    }

    /**
     * @return the user's item with the id, else the bundled one, or null when neither exists
     */
    public static MediaItem loadMediaItem(String mediaId) {
        if (mediaId == null) return null;
        for (Directories storage : new Directories[]{getUserDirectories(), getBinaryDirectory()}) {
            if (storage == null) continue;
            String directory = FileStore.joinPath(FileStore.joinPath(storage.getRootPath(), MEDIA), mediaId);
            if (storage.exists(directory)) {
                return new MediaItem(directory, mediaId, storage);
            }
        }
        return null;
    }
}
