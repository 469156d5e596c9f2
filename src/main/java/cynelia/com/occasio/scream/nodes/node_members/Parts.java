/*
 * Holds the ordered parts of a tokens node together with the expression tokens those parts name.
 * Parts.Definition is the parsed, parcelable form: it turns JSON data objects into DataItem
 * entries and token objects into Token.Definition entries keyed by name. Parts itself is built
 * from a definition, constructs the tokens, and answers lookups by name through
 * evaluateExpression. Parcelling either class writes only the definition data.
 */
package cynelia.com.occasio.scream.nodes.node_members;

import android.os.Parcel;
import android.os.Parcelable;

import cynelia.com.occasio.scream.exceptions.nodes.UnknownNodeType;
import cynelia.com.occasio.scream.nodes.Node;
import cynelia.com.occasio.scream.nodes.NullNode;
import cynelia.com.occasio.utils.Constructible;
import cynelia.com.occasio.utils.FactoryUtil;

import parcels.ParcelHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parts implements Parcelable {

    public static Parcelable.Creator<Parts> CREATOR = new Parcelable.Creator<Parts>() {
        @Override
        public Parts createFromParcel(Parcel source) {
            // A Parts read from a parcel builds its tokens again from the restored definition.
            return new Parts(ParcelHelper.readParcelable(source, Definition.class));
        }

        @Override
        public Parts[] newArray(int size) {
            return new Parts[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.writeParcelable(dest, flags, mDefinition);
    }

    public static class Definition implements Constructible<Parts>, Parcelable {

        public static Parcelable.Creator<Definition> CREATOR = new Parcelable.Creator<Definition>() {
            @Override
            public Definition createFromParcel(Parcel source) {
                // Reads the list and then the map, in the order writeToParcel writes them.
                return new Definition(source.createTypedArrayList(DataItem.CREATOR), ParcelHelper.readParcelableMap(source, Token.Definition.class));
            }

            @Override
            public Definition[] newArray(int size) {
                return new Definition[size];
            }
        };

        private final List<DataItem> mParts;
        private final Map<String, Token.Definition> mTokens;

        /**
         * A linear scan over the parts, called once per token while parsing.
         */
        private boolean doesDataTokenExist(String dataToken) {
            for (DataItem dataItem : mParts) {
                if (dataToken.equals(dataItem.name))
                    return true;
            }
            return false;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(mParts);
            ParcelHelper.writeParcelableMap(dest, mTokens);
        }

        @Override
        public Parts construct() {
            return new Parts(this);
        }

        public Definition(JSONArray dataParts, JSONArray tokenParts) throws UnknownNodeType, JSONException {
            mParts = new ArrayList<>();

            JSONObject part;
            DataItem dataItem;
            // optString gives an empty string for a missing key, so a part with no "type" fails
            // validation below instead of throwing on lookup.
            for (int i = 0; i < dataParts.length(); i++) {
                part = dataParts.getJSONObject(i);
                dataItem = new DataItem(
                        part.optString("type"),
                        part.optString("data"),
                        part.optString("name"));
                // The item is added before it is checked, but a failed check throws, so no
                // half-built definition is returned.
                mParts.add(i, dataItem);
                //Check to make sure data or token is correct
                if (!dataItem.validate())
                    throw new JSONException("Tokens data property is invalid (1)");
            }

            mTokens = new HashMap<>();
            Token.Definition token;
            for (int k = 0; k < tokenParts.length(); k++) {
                token = new Token.Definition(tokenParts.getJSONObject(k));
                // Tokens whose name no data item uses are dropped, and a later token with a
                // repeated name replaces the earlier one.
                if (doesDataTokenExist(token.name))
                    mTokens.put(token.name, token);
            }
        }

        private Definition(List<DataItem> parts, Map<String, Token.Definition> tokens) {
            mParts = parts;
            mTokens = tokens;
        }
    }

    /**
     * A name with no token kept when the definition was parsed gives a node that evaluates to null.
     */
    public Node evaluateExpression(String token) {
        Token expression = mTokens.get(token);
        // A found token returns the same node on every call, while a miss constructs a new
        // NullNode each time.
        return expression != null ? expression.getNode() : new NullNode.Definition().construct();
    }

    public Collection<DataItem> getParts() {
        // Returns the definition's own list, in parsed order, not a copy.
        return mDefinition.mParts;
    }

    private Parts(Definition definition) {
        mDefinition = definition;
        mTokens = FactoryUtil.constructAllMapped(definition.mTokens);
    }

    private final Definition mDefinition;
    private final Map<String, Token> mTokens;
}
