package cynelia.com.occasio.update_notifications;

/**
 * The {@link IUpdatables} for reads whose changes are ignored.
 */
public final class IgnoreUpdatables {
    public static final IUpdatables CONSTANT = DefaultUpdatables.INSTANCE;

    private IgnoreUpdatables() {
    }
}
