package cynelia.com.occasio.loaders;

/**
 * Hears how loading into a view ended.
 */
public interface LoadCallback {
    void onSuccess();

    void onFailure();

    void onCancelled();
}
