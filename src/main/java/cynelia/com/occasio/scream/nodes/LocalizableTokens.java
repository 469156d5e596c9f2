/*
 * Evaluates to application data selected by a fixed key, passing in a map of named Text values
 * computed from child nodes. The Definition parses each entry of the JSON "tokens" object into a
 * child node definition. Constructing the node turns every child definition into a live node kept
 * under the same name. On evaluation every child is evaluated with the same scope and update set.
 * The resulting name-to-Text map then goes to BaseOccasioApplication.getData together with the
 * key.
 */
package cynelia.com.occasio.scream.nodes;

import android.os.Parcel;
import android.os.Parcelable;

import cynelia.com.occasio.BaseOccasioApplication;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.data.individual.Text;
import cynelia.com.occasio.io.types.exceptions.CorruptPrimitive;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.scream.exceptions.nodes.UnknownNodeType;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.utils.FactoryUtil;
import cynelia.com.occasio.variables_scope.VariableScope;

import parcels.ParcelHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalizableTokens extends Node<LocalizableTokens.Definition> {
    
    public static final String TYPE = "localizable_tokens";

    /**
     * Live child nodes, one per token name, built from the definition's map when this node is
     * constructed.
     */
    private final Map<String, Node> mTokens;
    
    private LocalizableTokens(Definition definition) {
        super(definition);
        mTokens = FactoryUtil.constructAllMapped(definition.mTokens);
    }

    @Override
    protected Type.Any evaluate(VariableScope variableScope, IUpdatables updatables) {
        try {
            HashMap<String, Text> values = new HashMap<>();
            // A child whose result is not Text, including a null result, still gets its name in
            // the map, but with a null value. For example, with tokens a and b, where a evaluates
            // to a Text and b to any other type, the map is {a=that Text, b=null}.
            for (Map.Entry<String, Node> entry : mTokens.entrySet()) {
                Type.Any v = entry.getValue().value(variableScope, updatables);
                Text textValue = v instanceof Text ? (Text) v : null;
                values.put(entry.getKey(), textValue);
            }
            // Wrong-type or corrupt data from the lookup is logged and turned into a null result.
            return BaseOccasioApplication.getData(getDefinition().mKey, values);
        } catch (IncorrectPrimitiveType | CorruptPrimitive e) {
            e.printStackTrace();
            return null;
        }
    }

    public static class Definition implements Node.Definition {
        
        private final String mKey;
        private final Map<String, Node.Definition> mTokens;


        /**
         * Both "key" and "tokens" are required. Each token value must itself be a JSON object
         * describing a node, and an unrecognised node type surfaces as UnknownNodeType.
         */
        public Definition(JSONObject json) throws UnknownNodeType, JSONException {
            mKey = json.getString("key");
            JSONObject tokens = json.getJSONObject("tokens");

            Iterator<String> keys = tokens.keys();
            mTokens = new HashMap<>();

            while (keys.hasNext()) {
                String key = keys.next();
                mTokens.put(key, NodeParser.parseDefinition(tokens.getJSONObject(key)));
            }


        }

        public Definition(String key, Map<String, Node.Definition> tokens) {
            mKey = key;
            mTokens = tokens;
        }

        @Override
        public Node construct() {
            return new LocalizableTokens(this);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(mKey);
            ParcelHelper.writeParcelableMap(parcel, mTokens);
        }

        public static Parcelable.Creator<Definition> CREATOR = new Parcelable.Creator<Definition>() {
            @Override
            public Definition createFromParcel(Parcel parcel) {
                return new Definition(parcel.readString(), ParcelHelper.readParcelableMap(parcel, Node.Definition.class));
            }

            @Override
            public Definition[] newArray(int i) {
                return new Definition[i];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static Parcelable.Creator<LocalizableTokens> CREATOR = new Parcelable.Creator<LocalizableTokens>() {
        @Override
        public LocalizableTokens createFromParcel(Parcel parcel) {
            return new LocalizableTokens(ParcelHelper.readParcelable(parcel, LocalizableTokens.Definition.class));
        }

        @Override
        public LocalizableTokens[] newArray(int i) {
            return new LocalizableTokens[i];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        ParcelHelper.writeParcelable(parcel, i, getDefinition());
    }
}
