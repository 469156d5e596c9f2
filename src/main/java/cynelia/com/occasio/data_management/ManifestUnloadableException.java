package cynelia.com.occasio.data_management;

/**
 * Thrown when the manifest of the app's data can't be loaded.
 */
public class ManifestUnloadableException extends Exception {
    public ManifestUnloadableException(String message) {
        super(message);
    }
}
