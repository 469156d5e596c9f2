/*
 * Builds one Text value from an ordered list of parts: string parts are copied as they are, and
 * token parts are evaluated through the named expression nodes held in Parts. The JSON constructor
 * of Definition reads the "data" and "tkns" arrays and hands them to Parts.Definition. Each
 * TokensNode then constructs its own Parts from that definition. Parcelling stores only the
 * definition, so a node read back from a parcel builds its Parts and token nodes again the same
 * way.
 */
package cynelia.com.occasio.scream.nodes;

import android.os.Parcel;
import android.os.Parcelable;

import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.data.individual.Text;
import cynelia.com.occasio.scream.exceptions.nodes.UnknownNodeType;
import cynelia.com.occasio.scream.nodes.node_members.DataItem;
import cynelia.com.occasio.scream.nodes.node_members.Parts;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.variables_scope.VariableScope;

import parcels.ParcelHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Joins literal strings and evaluated token expressions into a single text value.
 */
public class TokensNode extends Node<TokensNode.Definition> {

    /**
     * Reads back the definition that writeToParcel wrote and runs the private constructor, so
     * Parts is built anew from that definition.
     */
    public static Parcelable.Creator<TokensNode> CREATOR = new Parcelable.Creator<TokensNode>() {
        @Override
        public TokensNode createFromParcel(Parcel source) {
            return new TokensNode(ParcelHelper.readParcelable(source, Definition.class));
        }

        @Override
        public TokensNode[] newArray(int size) {
            return new TokensNode[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the definition is written, and this must stay in step with what CREATOR reads.
        ParcelHelper.writeParcelable(dest, flags, getDefinition());
    }

    public static class Definition implements Node.Definition {

        public static Parcelable.Creator<Definition> CREATOR = new Parcelable.Creator<Definition>() {
            @Override
            public Definition createFromParcel(Parcel source) {
                return new Definition(ParcelHelper.readParcelable(source, Parts.Definition.class));
            }

            @Override
            public Definition[] newArray(int size) {
                return new Definition[size];
            }
        };

        private final Parts.Definition mParts;

        public Definition(JSONObject value) throws UnknownNodeType, JSONException {

            // getJSONArray throws JSONException itself when "data" is missing or is not an array,
            // so a bad document fails here before Parts is built.
            JSONArray dataPart = value.getJSONArray("data");
            if(dataPart == null) {
                throw new JSONException("Parts property not found or is invalid");
            }

            JSONArray tknsPart = value.getJSONArray("tkns");
            if(tknsPart == null) {
                throw new JSONException("Tokens property not found or is invalid");
            }

            // Parts.Definition checks every data item and keeps only the tokens whose name some
            // data item uses.
            mParts = new Parts.Definition(dataPart, tknsPart);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ParcelHelper.writeParcelable(dest, flags, mParts);
        }

        @Override
        public Node construct() {
            return new TokensNode(this);
        }

        /**
         * Used by CREATOR when restoring from a parcel, which skips JSON parsing.
         */
        private Definition(Parts.Definition parts) {
            mParts = parts;
        }
    }

    private TokensNode(Definition definition) {
        super(definition);
        // Each call builds a new Parts object from the shared definition.
        mParts = definition.mParts.construct();
    }

    @Override
    protected Text evaluate(VariableScope variableScope, IUpdatables updatables) {
        // If there are no parts, the result is an empty Text.
        String str = "";

        // Parts come in their parsed order. For example, [string "Hi ", token "who"] with who
        // giving Text "Ann" yields "Hi Ann".
        for(DataItem dataItem : mParts.getParts()) {

            if(dataItem.isStringType()) {
                str += dataItem.getData();
            } else {
                // Any part that is not "string" is treated as a token and looked up by its name,
                // and the caller's updatables go along with the evaluation.
                Type.Any token = mParts.evaluateExpression(dataItem.name).value(variableScope, updatables);

                if(token instanceof Text) {
                    str += ((Text) token).getValue();
                } else if(token != null) {
                    str += "(unknown)";
                } else {
                    str += "(nil)";
                }
            }
        }

        return new Text(str);
    }

    private final Parts mParts;

    public static final String TYPE = "tokens";
}
