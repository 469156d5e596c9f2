/*
 * Keeps named notifications both as JSON in a private preferences file and as alarms with
 * AlarmManager. schedule() first cancels any stored notification of that name, then stores the new
 * one and sets its alarm. The readers rebuild notifications from the stored JSON, and cancel()
 * rebuilds the pending intent from that stored copy to clear the alarm. Each change to the store
 * fires the UpdateManager.
 */
package notifications;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import cynelia.com.occasio.logging.Logger;
import cynelia.com.occasio.notification.schedule.ScheduledNotification;
import cynelia.com.occasio.update_notifications.UpdateManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.metadata.AppMetadata;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The scripts' scheduled notifications, by name. Each is kept in preferences (so that it outlives
 * the process until its alarm fires) and set as an alarm to ScheduledNotificationPublisher.
 */
public final class NotificationManager {
    private static final String PREFERENCES = "scheduled_notifications";
    private static NotificationManager instance;

    private final UpdateManager updateManager = new UpdateManager();

    /**
     * Lazily creates one shared instance; synchronized so that concurrent first calls still get
     * the same one.
     */
    public static synchronized NotificationManager getInstance() {
        if (instance == null) {
            instance = new NotificationManager();
        }
        return instance;
    }

    private NotificationManager() {
    }

    private static SharedPreferences preferences() {
        return AppMetadata.applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static AlarmManager alarms() {
        return AppMetadata.applicationContext.getSystemService(AlarmManager.class);
    }

    /**
     * Sets the alarm for the notification, replacing one of the same name.
     */
    public void schedule(ScheduledNotification notification) {
        // Clears the old alarm while the old stored copy can still rebuild its pending intent.
        // When that copy exists, remove() fires an update as well.
        cancel(notification.getName());
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        preferences().edit().putString(notification.getName(), new JSONObject(notification.toPropertyMap()).toString()).apply();
        AlarmManager alarms = alarms();
        // Before Android 12 (S) exact alarms need no grant; from S on they are used only when the
        // app may schedule them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarms.canScheduleExactAlarms()) {
            alarms.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, notification.getFireTime(), notification.createPendingIntent());
        } else {
            // Without that grant the alarm still fires while the device is idle, though its timing
            // may drift.
            alarms.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, notification.getFireTime(), notification.createPendingIntent());
        }
        updateManager.notifyUpdate();
    }

    public Collection<ScheduledNotification> getScheduledNotifications() {
        List<ScheduledNotification> notifications = new ArrayList<>();
        // An entry whose JSON fails to parse is logged and left out of the result.
        for (String name : preferences().getAll().keySet()) {
            ScheduledNotification notification = getNotification(name);
            if (notification != null) {
                notifications.add(notification);
            }
        }
        return notifications;
    }

    public ScheduledNotification getNotification(String name) {
        String stored = preferences().getString(name, null);
        if (stored == null) {
            return null;
        }
        try {
            return new ScheduledNotification(new JSONObject(stored));
        } catch (JSONException e) {
            Logger.logException(e);
            return null;
        }
    }

    /**
     * Matches by name only, so a stored notification with other contents still counts.
     */
    public boolean contains(ScheduledNotification notification) {
        return getNotification(notification.getName()) != null;
    }

    /**
     * Cancels the alarm of the notification of that name and forgets it.
     */
    public void cancel(String name) {
        // A name that is not stored does nothing, and no update is fired.
        ScheduledNotification notification = getNotification(name);
        if (notification != null) {
            alarms().cancel(notification.createPendingIntent());
            remove(name);
        }
    }

    /**
     * Forgets the notification of that name (once fired).
     */
    public void remove(String name) {
        // Only the stored copy is removed; any alarm that is still set stays in place.
        preferences().edit().remove(name).apply();
        updateManager.notifyUpdate();
    }

    public UpdateManager getUpdateManager() {
        return updateManager;
    }
}
