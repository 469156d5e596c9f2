/*
 * Evaluates to the application data entry stored under a fixed key, which it looks up through
 * BaseOccasioApplication on each evaluation. The key is the Definition's only state and is read
 * either from the JSON "key" property or from a parcel. The node parcels itself by writing that
 * definition.
 */
package cynelia.com.occasio.scream.nodes;

import android.os.Parcel;
import android.os.Parcelable;

import cynelia.com.occasio.BaseOccasioApplication;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.exceptions.CorruptPrimitive;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.variables_scope.VariableScope;

import parcels.ParcelHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class Localizable extends Node<Localizable.Definition> {

    private Localizable(Definition def) {
        super(def);
    }

    /**
     * A lookup that fails with a wrong-type or corrupt primitive is logged and yields null, so
     * callers must accept a missing value.
     */
    @Override
    protected Type.Any evaluate(VariableScope variableScope, IUpdatables updatables) {
        try {
            return BaseOccasioApplication.getData(getDefinition().mKey);
        } catch (IncorrectPrimitiveType | CorruptPrimitive e) {
            e.printStackTrace();
            return null;
        }
    }

    public static class Definition implements Node.Definition {
        
        private final String mKey;

        /**
         * getString throws JSONException when "key" is absent, so a definition is never built from
         * JSON that lacks the key.
         */
        public Definition(JSONObject json) throws JSONException {
            mKey = json.getString("key");
        }

        public Definition(String key) {
            mKey = key;
        }
        
        @Override
        public Node construct() {
            return new Localizable(this);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(mKey);
        }

        public static Parcelable.Creator<Definition> CREATOR = new Parcelable.Creator<Definition>() {
            @Override
            public Definition createFromParcel(Parcel parcel) {
                return new Definition(parcel.readString());
            }

            @Override
            public Definition[] newArray(int i) {
                return new Definition[i];
            }
        };
    }

    public static final String TYPE = "localizable";

    @Override
    public int describeContents() {
        return 0;
    }

    public static Parcelable.Creator<Localizable> CREATOR = new Parcelable.Creator<Localizable>() {
        @Override
        public Localizable createFromParcel(Parcel parcel) {
            return new Localizable(ParcelHelper.readParcelable(parcel, Localizable.Definition.class));
        }

        @Override
        public Localizable[] newArray(int i) {
            return new Localizable[i];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        ParcelHelper.writeParcelable(parcel, i, getDefinition());
    }
}
