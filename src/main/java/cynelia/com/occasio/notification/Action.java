/*
 * Open and Message travel as JSON in notification payloads and as parcels in intents. fromJson
 * reads the payload form, and toJson writes it back the same way. A parcel starts with an int tag,
 * 0 for Open and 1 for Message followed by its content. CREATOR reads that tag to pick the
 * subclass, so writeToParcel and CREATOR must keep the same order.
 */
package cynelia.com.occasio.notification;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What opening a notification does. A notification's payload names it under "action":
 * {"type": "message", "content": html?} opens the message screen (the content is fetched through
 * the API when absent); any other or no action just opens the app.
 */
public abstract class Action implements Parcelable {

    static Action fromJson(JSONObject json) {
        // A null object, a missing type or any other type ("open" included) falls through to Open.
        if (json != null && "message".equals(json.optString("type"))) {
            // isNull treats both a missing key and JSON null as no content, so {"type":"message"}
            // gives Message(null).
            return new Message(json.isNull("content") ? null : json.optString("content"));
        }
        return new Open();
    }

    public abstract JSONObject toJson() throws JSONException;

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Action> CREATOR = new Parcelable.Creator<Action>() {
        public Action createFromParcel(Parcel in) {
            // Any tag other than 1 is read as Open.
            return in.readInt() == 1 ? new Message(in.readString()) : new Open();
        }

        public Action[] newArray(int size) {
            return new Action[size];
        }
    };

    public static class Open extends Action {
        @Override
        public JSONObject toJson() throws JSONException {
            return new JSONObject().put("type", "open");
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(0);
        }
    }

    public static class Message extends Action {
        private final String content;

        public Message(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }

        @Override
        public JSONObject toJson() throws JSONException {
            // A null content is written as JSON null, so fromJson reads it back as null instead of
            // the text "null".
            return new JSONObject().put("type", "message").put("content", content == null ? JSONObject.NULL : content);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(1);
            out.writeString(content);
        }
    }
}
