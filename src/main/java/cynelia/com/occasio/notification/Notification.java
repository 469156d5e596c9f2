/*
 * Holds id, title, body and action, built from a push message's string data, a script value, a
 * JSON payload or a parcel. show posts it through the system notification manager, and the tap
 * intent carries the notification itself as a parcel. writeToParcel and the Parcel constructor
 * must therefore keep the same field order, with the action last. toPropertyMap gives the map that
 * the JSONObject constructor reads back. toJavaScriptValues hands id, title and body to scripts,
 * without the action.
 */
package cynelia.com.occasio.notification;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.messaging.RemoteMessage;

import cynelia.com.occasio.R;
import cynelia.com.occasio.javascript.JavaScriptUtils;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import app.metadata.AppMetadata;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A notification for the user: from a push message, a script's schedule or a region ping. Its
 * payload keys are id, title, body and action (see Action).
 */
public class Notification implements Parcelable {
    /**
     * Channel id shared by every notification on Android O and later.
     */
    private static final String CHANNEL = "occasio";

    private final int id;
    protected final String title;
    protected final String body;
    protected final Action action;

    /**
     * A push message's data: id (a number), title, body and action (JSON text).
     */
    public Notification(RemoteMessage message) throws JSONException, MalformedPayloadException {
        Map<String, String> data = message.getData();
        // An id is required; a non-numeric id such as "abc" instead fails in parseInt below with
        // an unchecked NumberFormatException.
        if (data.get("id") == null) {
            throw new MalformedPayloadException("Push message without id: " + data);
        }
        id = Integer.parseInt(data.get("id"));
        title = data.get("title");
        body = data.get("body");
        // No action text gives Open; action text that is not valid JSON throws JSONException.
        action = Action.fromJson(data.get("action") == null ? null : new JSONObject(data.get("action")));
    }

    /**
     * A script's notification: title, body, and id where the script gives one.
     */
    public Notification(JavaScriptValue value) {
        Number given = JavaScriptUtils.getNumber(value, "id");
        // A given id is truncated (7.9 becomes 7); otherwise a random id from 1 up to
        // Integer.MAX_VALUE - 1, never zero or negative.
        id = given != null ? given.intValue() : ThreadLocalRandom.current().nextInt(1, Integer.MAX_VALUE);
        title = JavaScriptUtils.getString(value, "title");
        body = JavaScriptUtils.getString(value, "body");
        // Script notifications always carry Open, since fromJson(null) gives Open.
        action = Action.fromJson(null);
    }

    public Notification(JSONObject json) throws JSONException {
        // getInt throws when the id is missing; a missing or JSON-null title or body becomes null.
        id = json.getInt("id");
        title = json.isNull("title") ? null : json.optString("title");
        body = json.isNull("body") ? null : json.optString("body");
        action = Action.fromJson(json.optJSONObject("action"));
    }

    protected Notification(Parcel in) {
        id = in.readInt();
        title = in.readString();
        body = in.readString();
        // The action is read last, after the three fields, matching writeToParcel.
        action = Action.CREATOR.createFromParcel(in);
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Action getAction() {
        return action;
    }

    /**
     * The text the notification shows: its body, else its title; null when it has neither.
     */
    public String content() {
        // Empty text counts as missing: body "" with title "Sale" gives "Sale", and null or empty
        // in both gives null.
        return body != null && !body.isEmpty() ? body : title != null && !title.isEmpty() ? title : null;
    }

    /**
     * Fires the notification now: shows it.
     */
    public void fire() {
        show();
    }

    /**
     * Posts the notification under its id. Tapping it opens the app's launcher activity with this
     * notification in the NotificationIntentKeys.NOTIFICATION extra.
     */
    public void show() {
        Context context = AppMetadata.applicationContext;
        android.app.NotificationManager system = context.getSystemService(android.app.NotificationManager.class);
        android.app.Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists leaves that channel in place, so this can
            // run on every show.
            system.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.notification_channel_name), android.app.NotificationManager.IMPORTANCE_DEFAULT));
            builder = new android.app.Notification.Builder(context, CHANNEL);
        } else {
            builder = new android.app.Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.ic_notification).setContentTitle(title).setContentText(body).setAutoCancel(true);
        // The launch intent can be null, and then the notification has no tap action.
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open != null) {
            open.putExtra(NotificationIntentKeys.NOTIFICATION, this);
            // The id is the request code, so each notification gets its own PendingIntent.
            // FLAG_UPDATE_CURRENT swaps in the latest extras for a matching one. FLAG_IMMUTABLE
            // supplies the mutability flag that newer Android requires.
            builder.setContentIntent(PendingIntent.getActivity(context, id, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // Posting again under the same id replaces the notification already shown with that id.
        system.notify(id, builder.build());
    }

    public HashMap<String, JavaScriptValue> toJavaScriptValues() {
        HashMap<String, JavaScriptValue> map = new HashMap<>();
        map.put("id", JavaScriptValueFactory.create(id));
        map.put("title", JavaScriptValueFactory.create(title));
        map.put("body", JavaScriptValueFactory.create(body));
        return map;
    }

    /**
     * The payload as the JSONObject constructor reads it.
     */
    public HashMap<String, Object> toPropertyMap() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("title", title);
        map.put("body", body);
        try {
            // toJson puts only strings and JSONObject.NULL, and its checked exception is rethrown
            // unchecked.
            map.put("action", action.toJson());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(title);
        out.writeString(body);
        // The action is written last, where the Parcel constructor reads it.
        action.writeToParcel(out, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Notification> CREATOR = new Parcelable.Creator<Notification>() {
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };

    /**
     * Checked; only the push-message constructor throws it, when the id is missing.
     */
    public static class MalformedPayloadException extends Exception {
        public MalformedPayloadException(String message) {
            super(message);
        }
    }
}
