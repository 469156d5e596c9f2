/*
 * Builds an entity from its JSON in one pass. Attributes come first, then computed property
 * definitions, then global records. The order matters because Record.fromJson reads this entity's
 * attributes, and each Record's constructor takes the entity's computed properties. Records are
 * kept in insertion order keyed by identifier, and Schema.loadUserData adds user records later
 * through the package-private addRecord. Unparceling looks the entity up in the application's
 * schema by the parceled name.
 */
package cynelia.com.occasio.scream.schema;

import android.os.Parcel;
import android.os.Parcelable;

import cynelia.com.occasio.BaseOccasioApplication;
import cynelia.com.occasio.scream.exceptions.nodes.UnknownNodeType;
import cynelia.com.occasio.scream.nodes.Node;
import cynelia.com.occasio.scream.nodes.NodeParser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A record type of Occasio.json's "entities": its typed attributes ("attributes"), the expressions
 * its records compute ("computed_properties", name to node) and its global records ("records"), and
 * the records it holds. Only the name is parceled; the entity is looked up again in the schema when unparceling.
 */
public class Entity implements Parcelable {
    private final String mName;
    private final Map<String, Attribute<?>> mAttributes = new LinkedHashMap<>();
    private final Map<RecordIdentifier, Record> mRecords = new LinkedHashMap<>();
    private final Map<String, Node.Definition> mComputedProperties = new HashMap<>();

    public static final Parcelable.Creator<Entity> CREATOR = new Parcelable.Creator<Entity>() {
        @Override
        public Entity createFromParcel(Parcel in) {
            // This returns the schema's existing instance for that name, or null when the schema
            // has no such entity.
            return BaseOccasioApplication.getSchema().getEntity(in.readString());
        }

        @Override
        public Entity[] newArray(int size) {
            return new Entity[size];
        }
    };

    public Entity(String name, JSONObject json) throws JSONException {
        mName = name;
        // getJSONObject throws when "attributes" is missing, whereas computed properties and
        // records are optional.
        JSONObject attributes = json.getJSONObject("attributes");
        for (Iterator<String> keys = attributes.keys(); keys.hasNext(); ) {
            String key = keys.next();
            mAttributes.put(key, new Attribute<>(key, attributes.getJSONObject(key)));
        }
        JSONObject computed = json.optJSONObject("computed_properties");
        // Without "computed_properties" the iterator is null and the loop runs zero times.
        for (Iterator<String> keys = computed == null ? null : computed.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            try {
                mComputedProperties.put(key, NodeParser.parse(computed.getJSONObject(key)));
            } catch (UnknownNodeType e) {
                // UnknownNodeType is rethrown as a JSONException so the constructor declares a
                // single checked exception. Only the message is carried over, not the cause.
                throw new JSONException(e.getMessage());
            }
        }
        JSONArray records = json.optJSONArray("records");
        for (int i = 0; records != null && i < records.length(); i++) {
            addRecord(Record.fromJson(this, RecordIdentifier.Source.Global, records.getJSONObject(i)));
        }
    }

    public Map<String, Node.Definition> getComputedProperties() {
        return mComputedProperties;
    }

    public String getName() {
        return mName;
    }

    public Map<String, Attribute<?>> getAttributes() {
        return mAttributes;
    }

    public Record getRecord(RecordIdentifier.IDType identifier) {
        for (Record record : mRecords.values()) {
            // This is a linear scan that compares only the id part of each identifier and ignores
            // its source. The first match in insertion order is returned.
            if (record.getIdentifier().getIdentifier().equals(identifier)) return record;
        }
        return null;
    }

    void addRecord(Record record) {
        // If the map already has an equal identifier, its value is replaced and the entry keeps
        // its original position in the LinkedHashMap.
        mRecords.put(record.getIdentifier(), record);
    }

    public java.util.Collection<Record> getRecords() {
        // This is a live view of the map, so records added later through addRecord show up in it.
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
