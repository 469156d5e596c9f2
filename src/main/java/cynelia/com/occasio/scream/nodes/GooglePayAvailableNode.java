/*
 * Gives a node that takes no input and always evaluates to a new Bool(true); it checks no device
 * or payment state. The Definition holds no data, so parcelling it writes nothing and reading it
 * back creates a fresh empty Definition. Calling construct() on it returns the node, and
 * parcelling the node writes only that empty definition.
 */
package cynelia.com.occasio.scream.nodes;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.data.individual.Bool;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.variables_scope.VariableScope;

import parcels.ParcelHelper;

// Node reporting whether Google Pay is available
public class GooglePayAvailableNode extends Node<GooglePayAvailableNode.Definition> {

    public static Parcelable.Creator<GooglePayAvailableNode> CREATOR = new Parcelable.Creator<GooglePayAvailableNode>() {
        @Override
        public GooglePayAvailableNode createFromParcel(Parcel source) {
            // Reads the empty definition and builds a node from it; no node state needs restoring.
            return new GooglePayAvailableNode(ParcelHelper.readParcelable(source, Definition.class));
        }

        @Override
        public GooglePayAvailableNode[] newArray(int size) {
            return new GooglePayAvailableNode[size];
        }
    };


    private GooglePayAvailableNode(@NonNull Definition definition) {
        super(definition);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    protected Type.Any evaluate(@NonNull VariableScope parentVariables, @NonNull IUpdatables updater) {

        // Always reported as available
        return new Bool(true);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.writeParcelable(dest, flags, getDefinition());
    }

    public static class Definition implements Node.Definition {
        public static Parcelable.Creator<Definition> CREATOR = new Parcelable.Creator<Definition>() {
            @Override
            public Definition createFromParcel(Parcel source) {
                return new Definition();
            }

            @Override
            public Definition[] newArray(int size) {
                return new Definition[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) { }

        @NonNull
        @Override
        public Node construct() {
            // Every Definition produces an identical node, since the definition carries no fields.
            return new GooglePayAvailableNode(this);
        }
    }


}
