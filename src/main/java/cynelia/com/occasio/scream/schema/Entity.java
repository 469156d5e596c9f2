package cynelia.com.occasio.scream.schema;

import android.os.Parcel;
import android.os.Parcelable;

import cynelia.com.occasio.BaseOccasioApplication;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A record type of Occasio.json's "entities": its typed attributes and the records it holds. Only
 * the name is parceled; the entity is looked up again in the schema when unparceling.
 */
public class Entity implements Parcelable {
    private final String mName;
    private final Map<String, Attribute<?>> mAttributes = new LinkedHashMap<>();
    private final Map<RecordIdentifier, Record> mRecords = new LinkedHashMap<>();

    public static final Parcelable.Creator<Entity> CREATOR = new Parcelable.Creator<Entity>() {
        @Override
        public Entity createFromParcel(Parcel in) {
            return BaseOccasioApplication.getSchema().getEntity(in.readString());
        }

        @Override
        public Entity[] newArray(int size) {
            return new Entity[size];
        }
    };

    public Entity(String name, JSONObject json) throws JSONException {
        mName = name;
        JSONObject attributes = json.getJSONObject("attributes");
        for (Iterator<String> keys = attributes.keys(); keys.hasNext(); ) {
            String key = keys.next();
            mAttributes.put(key, new Attribute<>(key, attributes.getJSONObject(key)));
        }
    }

    public String getName() {
        return mName;
    }

    public Map<String, Attribute<?>> getAttributes() {
        return mAttributes;
    }

    public Record getRecord(RecordIdentifier.IDType identifier) {
        for (Record record : mRecords.values()) {
            if (record.getIdentifier().getIdentifier().equals(identifier)) return record;
        }
        return null;
    }

    void addRecord(Record record) {
        mRecords.put(record.getIdentifier(), record);
    }

    public java.util.Collection<Record> getRecords() {
        return mRecords.values();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
    }
}
