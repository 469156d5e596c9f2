/*
 * Extends the base notification with a caller-defined name and an absolute fire time in
 * milliseconds, and keeps those two fields in step across every form the notification travels in:
 * JavaScript values, a property map, JSON and a Parcel. The Parcel constructor reads back what
 * writeToParcel wrote in the same order: superclass state, then name, then fireTime. The two must
 * change together. createPendingIntent passes the object to ScheduledNotificationPublisher, which
 * marshals it into a broadcast intent whose request code is the notification id.
 */
package cynelia.com.occasio.notification.schedule;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import cynelia.com.occasio.javascript.JavaScriptUtils;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;
import cynelia.com.occasio.notification.Notification;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a notification that should be triggered at the trigger time.
 */
public class ScheduledNotification extends Notification {
  /**
   * After the notification fires, the publisher removes it from the notification manager by this
   * name.
   */
  private final String name;
  /**
   * Epoch milliseconds, or 0 when the JavaScript value carried no fireDate.
   */
  private final long fireTime;

  @Override
  public HashMap<String, JavaScriptValue> toJavaScriptValues() {
    HashMap<String, JavaScriptValue> objMap = super.toJavaScriptValues();

    objMap.put("name", JavaScriptValueFactory.create(name));
    objMap.put("fireDate", JavaScriptValueFactory.create(fireTime));

    return objMap;
  }

  @Override
  public HashMap<String, Object> toPropertyMap() {
    HashMap<String, Object> objMap = super.toPropertyMap();

    objMap.put("name", name);
    objMap.put("fireDate", fireTime);

    return objMap;
  }

  @Override
  public String toString() {
    return "name: " + name + ", title: " + super.title + ", body: " + body +
      ", action: " + super.action + ", fireTime: " + fireTime;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    super.writeToParcel(out, flags);
    out.writeString(name);
    out.writeLong(fireTime);
  }

  /**
   * @return a pending intent that will ultimately cause this notification to fire
   */
  public PendingIntent createPendingIntent() {
    return ScheduledNotificationPublisher.buildPendingIntent(this);
  }

  /**
   * @return the ms at which this notification should be fired.
   */
  public long getFireTime() {
    return fireTime;
  }

  /**
   * @return the name of the notification, as defined by the caller.
   */
  public String getName() {
    return name;
  }

  public ScheduledNotification(JavaScriptValue val) {
    super(val);
    name = JavaScriptUtils.getString(val, "name");
    Date d = JavaScriptUtils.getDate(val, "fireDate");
    // A missing fireDate (null Date) leaves fireTime at 0 rather than failing construction.
    if (d != null) {
      fireTime = d.getTime();
    } else {
      fireTime = 0;
    }
  }

  public ScheduledNotification(JSONObject input) throws JSONException {
    super(input);
    name = input.getString("name");
    // JSON must carry fireDate as a plain long, and a missing name or fireDate throws
    // JSONException.
    fireTime = input.getLong("fireDate");
  }

  public static final Parcelable.Creator<ScheduledNotification> CREATOR = new Parcelable.Creator<ScheduledNotification>() {
    public ScheduledNotification createFromParcel(Parcel in) {
      return new ScheduledNotification(in);
    }

    public ScheduledNotification[] newArray(int size) {
      return new ScheduledNotification[size];
    }
  };

  /**
   * @param in the serialised notification
   */
  private ScheduledNotification(Parcel in) {
    // Reads fields in the order writeToParcel writes them: superclass fields, then name, then
    // fireTime.
    super(in);
    name = in.readString();
    fireTime = in.readLong();
  }
}
