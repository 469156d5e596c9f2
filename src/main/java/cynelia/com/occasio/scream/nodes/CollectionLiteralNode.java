/*
 * Evaluates a literal list of expressions into a StaticGenericCollection. The Definition parses
 * the "members" array into node definitions, one per entry in order. The node's constructor builds
 * one member node per definition. Each evaluation then computes every member in the same order,
 * using the caller's scope and updater, and wraps the results in a new collection. An empty
 * "members" array gives an empty collection. Only the definition is parcelled, and the member
 * nodes are rebuilt from it when the node is read back.
 */
package cynelia.com.occasio.scream.nodes;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.scream.exceptions.nodes.UnknownNodeType;
import cynelia.com.occasio.scream.schema.collections.StaticGenericCollection;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.utils.FactoryUtil;
import cynelia.com.occasio.variables_scope.VariableScope;

import parcels.ParcelHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionLiteralNode extends Node<CollectionLiteralNode.Definition> {
    public static final String TYPE = "collection_literal";
    /**
     * Member nodes are kept in the same order as the JSON "members" array, and that order becomes
     * the order of the resulting collection.
     */
    private List<Node> mMembers;

    public static final Parcelable.Creator<CollectionLiteralNode> CREATOR = new Parcelable.Creator<CollectionLiteralNode>() {
        @Override
        public CollectionLiteralNode createFromParcel(Parcel in) {
            return new CollectionLiteralNode(ParcelHelper.readParcelable(in, Definition.class));
        }

        @Override
        public CollectionLiteralNode[] newArray(int size) {
            return new CollectionLiteralNode[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    protected Type.Any evaluate(@NonNull VariableScope parentVariables, @NonNull IUpdatables updater) {
        // Get the members
        List<Type.Any> members = new ArrayList<>();
        // Members are evaluated again on every call, so a member's result is never cached between
        // evaluations.
        for (Node member : mMembers)
            members.add(member.value(parentVariables, updater));

        // Return as a literal
        return new StaticGenericCollection<>(members);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.writeParcelable(dest, flags, getDefinition());
    }

    private CollectionLiteralNode(@NonNull Definition definition) {
        super(definition);

        // Builds one node per member definition, so the definition list and the node list match
        // position by position.
        mMembers = FactoryUtil.constructAll(definition.mMembers);
    }

    public static class Definition implements Node.Definition {
        public static final Parcelable.Creator<Definition> CREATOR = new Parcelable.Creator<Definition>() {
            @Override
            public Definition createFromParcel(Parcel in) {
                // Reads back the list that writeParcelableList writes in writeToParcel below.
                return new Definition(ParcelHelper.readParcelableList(in, Node.Definition.class));
            }

            @Override
            public Definition[] newArray(int size) {
                return new Definition[size];
            }
        };

        private List<Node.Definition> mMembers;

        public Definition(JSONObject object) throws UnknownNodeType, JSONException {
            // getJSONArray throws JSONException itself when "members" is missing or is not an
            // array.
            final JSONArray rawMembers = object.getJSONArray("members");
            if (rawMembers == null)
                throw new JSONException("Members property missing or invalid.");

            // Copy members
            mMembers = new ArrayList<>();
            for (int i = 0; i < rawMembers.length(); i++)
                mMembers.add(NodeParser.parse(rawMembers.getJSONObject(i)));
        }

        private Definition(@NonNull List<Node.Definition> members) {
            mMembers = members;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ParcelHelper.writeParcelableList(dest, mMembers);
        }

        @NonNull
        @Override
        public Node construct() {
            return new CollectionLiteralNode(this);
        }
    }

}
