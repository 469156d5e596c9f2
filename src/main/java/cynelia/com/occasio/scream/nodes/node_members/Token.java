/*
 * Pairs a token name with the expression node it stands for. Token.Definition is the parsed,
 * parcelable form, read from JSON with a "name" and an "expr" object. The "node" string of that
 * object is kept, and NodeParser turns the object into a node definition. A Token can only be made
 * through Definition.construct, which builds the node once, and getNode then returns that same
 * node.
 */
package cynelia.com.occasio.scream.nodes.node_members;

import android.os.Parcel;
import android.os.Parcelable;

import cynelia.com.occasio.scream.exceptions.nodes.UnknownNodeType;
import cynelia.com.occasio.scream.nodes.Node;
import cynelia.com.occasio.scream.nodes.NodeParser;
import cynelia.com.occasio.utils.Constructible;

import parcels.ParcelHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class Token {


    private Token(Token.Definition definition) {
        mNode = definition.mNode.construct();
    }

    public Node getNode() {
        return mNode;
    }

    private final Node mNode;

    public static class Definition implements Constructible<Token>, Parcelable {

        public static final Creator<Definition> CREATOR = new Creator<Definition>() {
            @Override
            public Definition createFromParcel(Parcel source) {
                // Reads the name, the node definition and the node type string in the order
                // writeToParcel writes them.
                String name = source.readString();
                Node.Definition node = ParcelHelper.readParcelable(source, Node.Definition.class);
                String expressionNode = source.readString();
                return new Definition(name, node, expressionNode);
            }

            @Override
            public Definition[] newArray(int size) {
                return new Definition[size];
            }
        };

        /**
         * Parts uses this name as the key for matching data items.
         */
        public final String name;

        public Definition(String name, Node.Definition nodeDefinition, String expressionNode) {
            this.name = name;
            mNode = nodeDefinition;
            mExpressionNodeType = expressionNode;
        }

        public Definition(JSONObject jsonObject) throws UnknownNodeType, JSONException {
            // Both keys are checked up front, so a missing one gives this message instead of the
            // lookup's own.
            if (!jsonObject.has("name") || !jsonObject.has("expr"))
                throw new JSONException("Tokens property not found or is invalid");
            name = jsonObject.getString("name");
            JSONObject nodeObject = jsonObject.getJSONObject("expr");
            // The "node" key of expr is required, and getString throws when it is absent.
            mExpressionNodeType = nodeObject.getString("node");
            mNode = NodeParser.parseDefinition(nodeObject);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            ParcelHelper.writeParcelable(dest, flags, mNode);
            dest.writeString(mExpressionNodeType);
        }

        @Override
        public Token construct() {
            return new Token(this);
        }

        private final Node.Definition mNode;
        private final String mExpressionNodeType;
    }
}
