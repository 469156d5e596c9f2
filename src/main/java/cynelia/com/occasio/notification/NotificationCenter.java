package cynelia.com.occasio.notification;

import android.app.Activity;
import android.content.Intent;

import cynelia.com.occasio.ui.notification.NotificationMessageActivity;

import java.lang.ref.WeakReference;

/**
 * Handles a notification the user opened: the launcher activity registers itself and hands over
 * the notification from its intent; a message action opens the message screen from there. A
 * notification handed over before any activity is registered (a cold start) is kept until one is.
 */
public final class NotificationCenter {
    private static final NotificationCenter instance = new NotificationCenter();

    private WeakReference<Activity> handler = new WeakReference<>(null);
    private Notification pending;

    public static NotificationCenter getInstance() {
        return instance;
    }

    private NotificationCenter() {
    }

    public void registerHandler(Activity activity) {
        handler = new WeakReference<>(activity);
        Notification notification = pending;
        pending = null;
        handle(notification);
    }

    public void handle(Notification notification) {
        Activity activity = handler.get();
        if (activity == null) {
            pending = notification;
            return;
        }
        if (notification == null || !(notification.getAction() instanceof Action.Message)) {
            return;
        }
        activity.startActivity(new Intent(activity, NotificationMessageActivity.class)
                .putExtra(NotificationMessageActivity.notificationMessageTypeExtra, notification));
    }
}
