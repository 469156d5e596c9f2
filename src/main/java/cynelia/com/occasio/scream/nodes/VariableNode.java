/*
 * Evaluates to the current value of one named variable, looked up in the given scope with the
 * caller's updatables passed along. Its definition holds only the name, which is read from the
 * "name" key of JSON or given directly. That single string is all that is parcelled. The public
 * name constructor wraps a new definition, so a node can be made in code without JSON.
 */
package cynelia.com.occasio.scream.nodes;

import android.os.Parcel;
import android.os.Parcelable;

import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.variables_scope.VariableScope;

import parcels.ParcelHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class VariableNode extends Node<VariableNode.Definition> {

    public static final String TYPE = "variable";

    public static final String TAG = "VariableNode";

    /**
     * Restores the node by reading its definition back and running the private constructor.
     */
    public static Parcelable.Creator<VariableNode> CREATOR = new Parcelable.Creator<VariableNode>() {
        @Override
        public VariableNode createFromParcel(Parcel source) {
            return new VariableNode(ParcelHelper.readParcelable(source, Definition.class));
        }

        @Override
        public VariableNode[] newArray(int size) {
            return new VariableNode[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    protected Type.Any evaluate(VariableScope variableScope, IUpdatables updatables) {
        // The name is taken from the definition on every call, and nothing is cached here.
        return variableScope.getValueForVariableName(getDefinition().mVariableName, updatables);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.writeParcelable(dest, flags, getDefinition());
    }

    public static class Definition implements Node.Definition {
        public static Parcelable.Creator<Definition> CREATOR = new Parcelable.Creator<Definition>() {
            @Override
            public Definition createFromParcel(Parcel source) {
                // Reads the one string that writeToParcel writes.
                return new Definition(source.readString());
            }

            @Override
            public Definition[] newArray(int size) {
                return new Definition[size];
            }
        };

        public final String mVariableName;

        public Definition(String variableName) {
            mVariableName = variableName;
        }

        public Definition(JSONObject jsonObject) throws JSONException {
            // getString throws JSONException when "name" is absent, so no definition is made
            // without a name key.
            mVariableName = jsonObject.getString("name");
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mVariableName);
        }

        @Override
        public Node construct() {
            // Each call gives a new node that shares this definition.
            return new VariableNode(this);
        }
    }

    public VariableNode(String variableName) {
        this(new Definition(variableName));
    }

    private VariableNode(Definition definition) {
        super(definition);
    }
}
