/*
 * Manages scheduled notifications through NotificationManager according to the "action" property:
 * "show" builds a ScheduledNotification from the "notification" value and schedules it, "list"
 * returns every scheduled notification as an array of JavaScript maps, and "delete" cancels one by
 * its "name". Only "list" returns a value; a missing or unknown action does nothing and returns
 * null.
 */
package cynelia.com.occasio.javascript.action_bridges;

import android.util.Log;

import cynelia.com.occasio.javascript.JavaScriptBridge;
import cynelia.com.occasio.javascript.JavaScriptUtils;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;
import cynelia.com.occasio.notification.schedule.ScheduledNotification;

import notifications.NotificationManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NotificationBridgeAction extends JavaScriptBridge {
    public static final String TYPE = "notification";
    public static final String TAG = "NotificationBridgeA";

    @Override
    public JavaScriptValue performAction(JavaScriptValue actionProperties) {
        String action = JavaScriptUtils.getString(actionProperties, "action");
        // The null check is needed because switching on a null String throws NullPointerException.
        if (action != null) {
            switch (action) {
                case "show":
                    ScheduledNotification notification = new ScheduledNotification(JavaScriptUtils.getJSValue(actionProperties, "notification"));
                    NotificationManager.getInstance().schedule(notification);
                    Log.v(TAG, "ScheduledNotification: " + notification);
                    break;
                case "list":
                    Collection<ScheduledNotification> notifications = NotificationManager.getInstance().getScheduledNotifications();
                    List<JavaScriptValue> mapList = new ArrayList<>();
                    for (ScheduledNotification not: notifications) {
                        // Each notification is converted by its own toJavaScriptValues before
                        // wrapping, so the map keys are whatever that method produces.
                        mapList.add(JavaScriptValueFactory.create(not.toJavaScriptValues()));
                    }
                    return JavaScriptValueFactory.create(mapList);
                case "delete":
                    // Without a "name" property nothing is cancelled and no error is reported.
                    if (actionProperties != null && actionProperties.hasProperty("name")) {
                        String notificationName = JavaScriptUtils.getString(actionProperties, "name");
                        NotificationManager.getInstance().cancel(notificationName);
                    }
                    break;
            }
        }
        return null;
    }

}
