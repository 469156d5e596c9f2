package cynelia.com.occasio;

/**
 * The app's layouts (R.layout) under the name the code uses.
 */
public final class LayoutResources {
    private LayoutResources() {
    }

    public static final int activity_notification = R.layout.activity_notification;
}
