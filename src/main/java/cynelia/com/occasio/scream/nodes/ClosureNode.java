/*
 * Builds a node whose value is a Closure: the variables visible from the calling scope, a list of
 * parameter names and a body node. The Definition is read either from JSON ("args" holds the
 * names, "expr" holds the body) or from a Parcel. Calling construct() on it gives a ClosureNode,
 * which builds the body node once. Only the definition is parcelled, so an unparcelled node
 * rebuilds its body from the definition.
 */
package cynelia.com.occasio.scream.nodes;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import cynelia.com.occasio.io.types.any.Closure;
import cynelia.com.occasio.scream.exceptions.nodes.UnknownNodeType;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.variables_scope.VariableScope;

import parcels.ParcelHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a function saved as a value to a variable.
 */
public class ClosureNode extends Node<ClosureNode.Definition> {
    public static final String TYPE = "closure";
    public static final String TAG = "ClosureNode";
    public static Parcelable.Creator<ClosureNode> CREATOR
            = new Creator<ClosureNode>() {
        @Override
        public ClosureNode createFromParcel(Parcel in) {
            // The definition is read back and passed to the constructor, which rebuilds the body
            // node.
            return new ClosureNode(ParcelHelper.readParcelable(in, ClosureNode.Definition.class));
        }

        @Override
        public ClosureNode[] newArray(int size) {
            return new ClosureNode[size];
        }
    };

    private final Node mNode;

    public ClosureNode(@NonNull Definition definition) {
        super(definition);
        // This body node is built once per ClosureNode, and every Closure that this node returns
        // holds the same instance.
        mNode = definition.mNode.construct();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.writeParcelable(dest, flags, getDefinition());
    }

    @Override
    protected Closure evaluate(@NonNull VariableScope parentVariables, @NonNull IUpdatables updater) {
        // The variables are collected from the parent scope on each evaluation, so each call
        // returns a new Closure over the scope as it is at that moment.
        return new Closure(parentVariables.getAllVariables(updater), getDefinition().mVariables, mNode);
    }

    public static class Definition implements Node.Definition {
        public static Parcelable.Creator<Definition> CREATOR
                = new Creator<Definition>() {
            @Override
            public Definition createFromParcel(Parcel in) {
                // Fields are read in the order writeToParcel writes them: the name array first,
                // then the body definition.
                return new Definition(in.createStringArray(), ParcelHelper.readParcelable(in, Node.Definition.class));
            }

            @Override
            public Definition[] newArray(int size) {
                return new Definition[size];
            }
        };

        private final String[] mVariables;
        private final Node.Definition mNode;

        public Definition(JSONObject object) throws UnknownNodeType, JSONException {
            JSONArray args = object.optJSONArray("args");
            // A closure needs at least one parameter; optJSONArray returns null for a missing or
            // non-array "args", and both that case and an empty array stop parsing.
            if (args == null || args.length() <= 0)
                throw new JSONException("Property variable not found or is invalid");

            mVariables = new String[args.length()];
            for (int i = 0; i < mVariables.length; i++)
                mVariables[i] = args.optString(i);

            mNode = NodeParser.parse(object.optJSONObject("expr"));
        }

        public Definition(String[] variables, Node.Definition node) {
            mVariables = variables;
            mNode = node;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStringArray(mVariables);
            ParcelHelper.writeParcelable(dest, flags, mNode);
        }

        @NonNull
        @Override
        public Node construct() {
            return new ClosureNode(this);
        }
    }
}
