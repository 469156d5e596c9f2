/*
 * Builds a struct value from named member expressions. The Definition parses the JSON "members"
 * array into a map from each member's "name" to the parsed definition of its "expr" node.
 * Constructing the node builds a live child for every entry. Evaluation runs each child with the
 * same scope and update set and packs the results into a new Struct. Unlike the other nodes here,
 * this one parcels both its definition and its live member nodes, and its CREATOR restores the
 * members from the parcel instead of rebuilding them from the definition.
 */
package cynelia.com.occasio.scream.nodes;

import android.os.Parcel;
import android.os.Parcelable;

import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.any.Struct;
import cynelia.com.occasio.scream.exceptions.nodes.UnknownNodeType;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.utils.FactoryUtil;
import cynelia.com.occasio.variables_scope.VariableScope;

import parcels.ParcelHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StructLiteralNode extends Node<StructLiteralNode.Definition>{

    public static final String TYPE = "struct_literal";
    private final Map<String, Node> mMembers;

    private StructLiteralNode(Definition definition) {
        super(definition);
        mMembers = FactoryUtil.constructAllMapped(definition.mMembers);
    }

    @Override
    protected Struct evaluate(VariableScope variableScope, IUpdatables updatables) {

        // A child that yields null is still put under its name, so the map passed to Struct has
        // one entry per member.
        HashMap<String, Type.Any> map = new HashMap<>();

        for (Map.Entry<String, Node> mapEntry : mMembers.entrySet()) {
            map.put(mapEntry.getKey(), mapEntry.getValue().value(variableScope, updatables));
        }

        return new Struct(map);

    }

    /**
     * Takes already built member nodes as they are, without constructing them from the definition;
     * CREATOR uses this path.
     */
    public StructLiteralNode(Definition definition, Map<String, Node> members) {
        super(definition);

        mMembers = members;
    }

    public static class Definition implements Node.Definition {
        private final Map<String, Node.Definition> mMembers;

        /**
         * A missing or empty "members" array gives a struct with no members. If two entries share
         * a name, the later one replaces the earlier in the map.
         */
        public Definition(JSONObject json) throws UnknownNodeType {
            JSONArray members = json.optJSONArray("members");

            Map<String, Node.Definition> memberDefinitions = new HashMap<>();

            if(members != null && members.length() > 0) {


                for (int i = 0; i < members.length(); i++) {
                    JSONObject mem = members.optJSONObject(i);
                    memberDefinitions.put(mem.optString("name"), NodeParser.parseDefinition(mem.optJSONObject("expr")));
                }

            }

            mMembers = memberDefinitions;
        }

        private Definition(Map<String, Node.Definition> members) {
            mMembers = members;
        }

        @Override
        public Node construct() {
            return new StructLiteralNode(this);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ParcelHelper.writeParcelableMap(dest, mMembers);
        }

        public static final Parcelable.Creator<Definition> CREATOR = new Parcelable.Creator<Definition>() {
            @Override
            public Definition createFromParcel(Parcel in) {
                return new Definition(ParcelHelper.readParcelableMap(in, Node.Definition.class));
            }

            @Override
            public Definition[] newArray(int size) {
                return new Definition[size];
            }
        };
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.writeParcelable(dest, flags, getDefinition());
        ParcelHelper.writeParcelableMap(dest, mMembers);
    }

    public static final Parcelable.Creator<StructLiteralNode> CREATOR = new Parcelable.Creator<StructLiteralNode>() {
        @Override
        public StructLiteralNode createFromParcel(Parcel in) {
            return new StructLiteralNode(ParcelHelper.readParcelable(in, Definition.class), ParcelHelper.readParcelableMap(in, Node.class));
        }

        @Override
        public StructLiteralNode[] newArray(int size) {
            return new StructLiteralNode[size];
        }
    };
}
