package cynelia.com.occasio.notification.schedule;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cynelia.com.occasio.logging.Logger;

import app.metadata.AppMetadata;
import parcels.ParcelHelper;

import notifications.NotificationManager;

/**
 * Receives the broadcast for a scheduled notification. We then extract the notification
 * data from the intent and fire it.
 */
public class ScheduledNotificationPublisher extends BroadcastReceiver {

  private static final String SCHEDULED_NOTIFICATION =
    "cynelia.com.occasio.notification.schedule.ScheduledNotificationPublisher.SCHEDULED_NOTIFICATION";

  /**
   * @param sn the notification we wish to schedule
   * @return a pending intent suitable to fire that notification.
   */
  public static PendingIntent buildPendingIntent(ScheduledNotification sn) {
    // The application context is used so that the intent does not hold on to an Activity.
    Context context = AppMetadata.applicationContext;

    Intent notificationIntent = new Intent(context, ScheduledNotificationPublisher.class);
    notificationIntent.putExtra(SCHEDULED_NOTIFICATION, ParcelHelper.marshall(sn));

    // The notification id is the request code, so each id has only one pending broadcast.
    // FLAG_CANCEL_CURRENT replaces any earlier intent with the same id along with its extra.
    return PendingIntent.getBroadcast(
      context, sn.getId(), notificationIntent,
      PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE
    );
  }

  /**
   * Extract the notification and, if it is still known, fire it and remove it by name.
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    ScheduledNotification sn = ParcelHelper.unmarshall(
      intent.getByteArrayExtra(SCHEDULED_NOTIFICATION), ScheduledNotification.CREATOR
    );

    // A broadcast can arrive after its notification has been removed from the manager. In that
    // case only an error is logged, and nothing is shown.
    if (NotificationManager.getInstance().contains(sn)) {
      sn.fire();
      // The notification is removed by name, not by id, after it fires, so later checks for the
      // same notification fail.
      NotificationManager.getInstance().remove(sn.getName());
      Logger.leaveBreadcrumb("Scheduled notification fired");
    } else {
      Log.e("ScheduledNotiPublisher", "Attempt to fire a notification that does not exist");
    }
  }
}
