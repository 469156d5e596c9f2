package storage;

import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.data.individual.TStamp;
import cynelia.com.occasio.utils.FileStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's data in one directory tree; the tree's manifest.json names the data's version as a
 * time ({"version": "2024-05-01T10:00:00Z"}, read as a Timestamp value is).
 */
public final class DataDirector {
    private final Directories directories;

    DataDirector(Directories directories) {
        this.directories = directories;
    }

    /**
     * @return the data in the tree, or null when its manifest names no version
     */
    public Data getLatest() {
        String manifest = directories.readFile(FileStore.joinPath(directories.getRootPath(), "manifest.json"));
        try {
            return manifest == null ? null : new Data(new Version(new JSONObject(manifest).getString("version")));
        } catch (JSONException e) {
            return null;
        }
    }

    public static final class Data {
        private final Version version;

        Data(Version version) {
            this.version = version;
        }

        public Version getVersion() {
            return version;
        }
    }

    public static final class Version {
        private final String time;

        Version(String time) {
            this.time = time;
        }

        public TStamp asTimeStamp() {
            return (TStamp) TStamp.CREATOR.withPrimitive(new PrimitiveWrapper.String(time));
        }
    }
}
