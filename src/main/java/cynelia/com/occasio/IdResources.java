package cynelia.com.occasio;

/**
 * The app's view ids (R.id) under the name the code uses.
 */
public final class IdResources {
    private IdResources() {
    }

    public static final int toolbar = R.id.toolbar;
    public static final int loading_spinner = R.id.loading_spinner;
    public static final int webview = R.id.webview;
}
