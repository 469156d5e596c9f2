package cynelia.com.occasio.loaders;

/**
 * A load under way, and the callbacks that hear how it ends.
 */
public abstract class Request {

    /**
     * Hears the end of a load: the loader calls the handle methods, which pass each result on to
     * the on methods.
     */
    public abstract static class Callback<T> extends Request {
        public abstract void onSuccess(T result);

        public abstract void onFailure();

        protected abstract void onCancelled();

        public final void handleSuccess(T result) {
            onSuccess(result);
        }

        public final void handleFailure() {
            onFailure();
        }

        public final void handleCancelled() {
            onCancelled();
        }
    }
}
