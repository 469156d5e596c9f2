package style;

/**
 * A style read from the app's JSON: the property set that its getters resolve.
 */
public abstract class BaseStyle<P> {
    private final P properties;

    protected BaseStyle(P properties) {
        this.properties = properties;
    }

    public P getProperties() {
        return properties;
    }
}
