package cynelia.com.occasio;

/**
 * The app's drawable resources (R.drawable) under the name the code uses.
 */
public final class DrawableResources {
    private DrawableResources() {
    }

    public static final int ic_close = R.drawable.ic_close;
    public static final int input_box_background = R.drawable.input_box_background;
}
