package ratios;

/**
 * The aspect ratio that a bundled image entry declares under "ratio"; 0, or no ratio, is None.
 */
public final class AspectRatio {
    public static final AspectRatio None = new AspectRatio(0);

    private final int value;

    private AspectRatio(int value) {
        this.value = value;
    }

    public static AspectRatio fromValue(int value) {
        return value == 0 ? None : new AspectRatio(value);
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
