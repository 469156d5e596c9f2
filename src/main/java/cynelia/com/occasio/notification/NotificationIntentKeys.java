package cynelia.com.occasio.notification;

/**
 * Intent extras that carry a notification into the app's screens.
 */
public final class NotificationIntentKeys {
    /** The Notification a tapped notification opens the launcher activity with. */
    public static final String NOTIFICATION = NotificationIntentKeys.class.getName() + ".NOTIFICATION";

    private NotificationIntentKeys() {
    }
}
