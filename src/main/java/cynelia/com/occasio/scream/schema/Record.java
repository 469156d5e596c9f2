/*
 * Holds one entity record: its identifier, its stored attribute values, and computed properties
 * that answer names with no stored value. fromJson builds a record and toJson writes it back, and
 * Schema uses both to load and save user data. Parcels, primitives and JavaScript values carry
 * only the identifier description. RecordCreator.find resolves that description through the
 * application's schema, so only records already held by some entity can be found again.
 */
package cynelia.com.occasio.scream.schema;

import android.os.Parcel;
import android.os.Parcelable;

import cynelia.com.occasio.BaseOccasioApplication;
import cynelia.com.occasio.io.types.Creator;
import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;
import cynelia.com.occasio.update_notifications.IUpdatables;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One record of an entity: its identifier and attribute values. Its primitive is the identifier's
 * description ("g"/"u" + id), through which a record is found again in the schema.
 */
public class Record implements Type.Data<Record, PrimitiveWrapper.String>, Type.Member<Record> {
    private final Entity mEntity;
    private final RecordIdentifier mIdentifier;
    private final Map<String, Type.Any<?>> mValues;
    private final ComputedProperties mComputedProperties;

    public static final RecordCreator CREATOR = new RecordCreator();

    public Record(Entity entity, RecordIdentifier identifier, Map<String, Type.Any<?>> values) {
        mEntity = entity;
        mIdentifier = identifier;
        mValues = values;
        // The entity's computed property definitions have to be filled in before records are
        // built. Entity's constructor parses them before it reads "records".
        mComputedProperties = new ComputedProperties(entity.getComputedProperties(), this);
    }

    /**
     * Reads "_id" and each of the entity's attributes present in the JSON.
     */
    public static Record fromJson(Entity entity, RecordIdentifier.Source source, JSONObject json) throws JSONException {
        Map<String, Type.Any<?>> values = new LinkedHashMap<>();
        for (Attribute<?> attribute : entity.getAttributes().values()) {
            if (json.has(attribute.getName())) {
                // Attributes are visited in the entity's declaration order, and each present key
                // is converted by the attribute's data type from its raw JSON value. Absent keys
                // are left out of the map rather than stored as null, and JSON keys that match no
                // attribute are ignored.
                values.put(attribute.getName(), (Type.Any<?>) attribute.getDataType().withPrimitive(PrimitiveWrapper.fromObject(json.get(attribute.getName()))));
            }
        }
        // The id is read from the same JSON. The source comes from the caller: Global for the
        // schema's own records and User for saved ones.
        return new Record(entity, new RecordIdentifier(RecordIdentifier.IDType.fromJson(json), source), values);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // Only the unwrapped id is written, without the source prefix. On reload the source comes
        // from the fromJson caller.
        json.put("_id", mIdentifier.getIdentifier().getUnwrapped());
        for (Map.Entry<String, Type.Any<?>> value : mValues.entrySet()) {
            // Only Data values carry a primitive, so stored values of any other kind are left out
            // of the JSON.
            if (value.getValue() instanceof Type.Data) {
                json.put(value.getKey(), ((Type.Data<?, ?>) value.getValue()).getPrimitiveWrapper().getValue());
            }
        }
        return json;
    }

    public Entity getEntity() {
        return mEntity;
    }

    public RecordIdentifier getIdentifier() {
        return mIdentifier;
    }

    @Override
    public Type.Any<?> subscript(String name, IUpdatables updatables) {
        // A stored value wins over a computed property of the same name. Because containsKey is
        // checked instead of get, a key stored with a null value still hides the computed one.
        return mValues.containsKey(name) ? mValues.get(name) : mComputedProperties.subscript(name, updatables);
    }

    @Override
    public PrimitiveWrapper.String getPrimitiveWrapper() {
        return new PrimitiveWrapper.String(mIdentifier.getDescription());
    }

    @Override
    public boolean isEqualTo(Record data) {
        // Equality depends on the identifier alone, and attribute values are not compared.
        return data != null && mIdentifier.equals(data.mIdentifier);
    }

    @Override
    public JavaScriptValue createJavaScriptValue() {
        Map<String, JavaScriptValue> values = new HashMap<>();
        for (Map.Entry<String, Type.Any<?>> value : mValues.entrySet()) {
            values.put(value.getKey(), value.getValue().createJavaScriptValue());
        }
        // The computed properties are added after the stored values, so here a computed property
        // overwrites a stored value of the same name, unlike subscript.
        values.putAll(mComputedProperties.createJavaScriptValue());
        // "_id" is put last, so it always holds the description that RecordCreator.with reads
        // back, whatever the attributes are named.
        values.put("_id", JavaScriptValueFactory.create(mIdentifier.getDescription()));
        return JavaScriptValueFactory.create(values);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the description is written, and createFromParcel resolves it to the record the
        // schema holds.
        dest.writeString(mIdentifier.getDescription());
    }

    /**
     * Finds records again in the schema: from a parcel or primitive by description, from a
     * JavaScript value by its "_id" description.
     */
    public static class RecordCreator extends cynelia.com.occasio.io.types.Creator.Data<Record> {
        @Override
        protected Record with(JavaScriptValue value) throws cynelia.com.occasio.io.types.Creator.InvalidPrimitive {
            JavaScriptValue id = value.getProperty("_id");
            // A missing "_id", or an id that resolves to no record, ends in InvalidPrimitive.
            Record record = id == null ? null : find(id.asString());
            if (record == null) throw new cynelia.com.occasio.io.types.Creator.InvalidPrimitive();
            return record;
        }

        @Override
        public Object withPrimitive(PrimitiveWrapper primitive) {
            // Unlike with, this returns null instead of throwing when no record matches.
            return find(String.valueOf(primitive.getValue()));
        }

        @Override
        public Record createFromParcel(Parcel in) {
            return find(in.readString());
        }

        @Override
        public Record[] newArray(int size) {
            return new Record[size];
        }

        private static Record find(String description) {
            // A description needs a prefix character plus at least one id character. Anything
            // shorter gives null.
            if (description == null || description.length() < 2) return null;
            // Only 'u' selects User, and any other first character is read as Global. For example,
            // "u42" becomes User id "42" and "g42" becomes Global id "42".
            RecordIdentifier.Source source = description.charAt(0) == 'u' ? RecordIdentifier.Source.User : RecordIdentifier.Source.Global;
            RecordIdentifier identifier = new RecordIdentifier(RecordIdentifier.IDType.fromString(description.substring(1)), source);
            // The description does not name an entity, so the lookup searches every entity.
            return BaseOccasioApplication.getSchema().findRecord(identifier);
        }
    }
}
