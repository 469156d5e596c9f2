package cynelia.com.occasio;

/**
 * The app's colours (R.color) under the name the code uses.
 */
public final class ResourceColors {
    private ResourceColors() {
    }

    public static final int darker_grey = R.color.darker_grey;
    public static final int white = R.color.white;
    public static final int light_grey = R.color.light_grey;
}
