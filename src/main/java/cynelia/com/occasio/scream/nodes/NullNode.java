/*
 * A node that evaluates to null and has no parameters of its own. Its Definition carries no data,
 * so writing it to a parcel writes nothing and reading one back just makes a new empty definition.
 * The node still parcels itself through that definition, like the other node types.
 */
package cynelia.com.occasio.scream.nodes;

import android.os.Parcel;
import android.os.Parcelable;

import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.variables_scope.VariableScope;

import parcels.ParcelHelper;

public class NullNode extends Node<NullNode.Definition> {
    
    public static final String TYPE = "null";

    @Override
    protected Type.Any evaluate(VariableScope variableScope, IUpdatables updatables) {
        // The result is null for every scope and update set, and nothing is registered for
        // updates.
        return null;
    }
    
    public static class Definition implements Node.Definition {

        @Override
        public Node construct() {
            return new NullNode(this);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Empty because the definition has no fields, so CREATOR likewise reads nothing from the
         * parcel.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {

        }

        public static Parcelable.Creator<Definition> CREATOR = new Parcelable.Creator<Definition>() {
            @Override
            public Definition createFromParcel(Parcel parcel) {
                return new Definition();
            }

            @Override
            public Definition[] newArray(int i) {
                return new Definition[i];
            }
        };
    }

    private NullNode(NullNode.Definition definition) {
        super(definition);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static Parcelable.Creator<NullNode> CREATOR = new Parcelable.Creator<NullNode>() {
        @Override
        public NullNode createFromParcel(Parcel parcel) {
            return new NullNode(ParcelHelper.readParcelable(parcel, Definition.class));
        }

        @Override
        public NullNode[] newArray(int i) {
            return new NullNode[i];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        ParcelHelper.writeParcelable(parcel, i, getDefinition());
    }
}
