package cynelia.com.occasio.notification;

/**
 * Intent extras that carry a notification into the app's screens.
 */
public final class NotificationIntentKeys {
    /** The Notification a tapped notification opens the launcher activity with. */
    public static final String NOTIFICATION = NotificationIntentKeys.class.getName() + ".NOTIFICATION";
    /** The Notification the message screen shows (NotificationMessageActivity.notificationMessageTypeExtra). */
    static final String MESSAGE = NotificationIntentKeys.class.getName() + ".EXTRA_NOTIFICATION_MESSAGE_TYPE";

    private NotificationIntentKeys() {
    }
}
