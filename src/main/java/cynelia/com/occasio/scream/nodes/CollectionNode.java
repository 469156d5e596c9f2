/*
 * Resolves a collection by name from the application schema. The Definition holds only that name,
 * read from the JSON "name" field or from a Parcel. Evaluation asks
 * BaseOccasioApplication.getSchema() for the collection each time, so the result follows the
 * schema as it currently is rather than as it was when the node was built. Parcelling the node
 * writes its definition, and parcelling the definition writes its single string.
 */
package cynelia.com.occasio.scream.nodes;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import cynelia.com.occasio.BaseOccasioApplication;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.variables_scope.VariableScope;

import parcels.ParcelHelper;

import org.json.JSONObject;

/**
 * Pointer to a collection stored in the schema.
 */
public class CollectionNode extends Node<CollectionNode.Definition> {

    public static final String TAG = "CollectionNode";
    public static final String TYPE = "collection";
    public static final Parcelable.Creator<CollectionNode> CREATOR
            = new Parcelable.Creator<CollectionNode>() {
        @Override
        public CollectionNode createFromParcel(Parcel in) {
            return new CollectionNode(ParcelHelper.readParcelable(in, Definition.class));
        }

        @Override
        public CollectionNode[] newArray(int size) {
            return new CollectionNode[size];
        }
    };

    private CollectionNode(@NonNull Definition definition) {
        super(definition);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    protected Type.Any evaluate(@NonNull VariableScope parentVariables, @NonNull IUpdatables updater) {
        // The lookup runs on every evaluation and is never stored, and neither the scope nor the
        // updater affects which collection is returned.
        return BaseOccasioApplication.getSchema().getCollection(getDefinition().mName);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.writeParcelable(dest, flags, getDefinition());
    }

    /**
     * A definition for an object that can construct the CollectionNode.
     */
    public static class Definition implements Node.Definition {
        public static final Parcelable.Creator<Definition> CREATOR
                = new Parcelable.Creator<Definition>() {
            @Override
            public Definition createFromParcel(Parcel in) {
                // Reads the single string that writeToParcel below writes.
                return new Definition(in.readString());
            }

            @Override
            public Definition[] newArray(int size) {
                return new Definition[size];
            }
        };

        private final String mName;

        public Definition(JSONObject object) {
            // optString gives an empty string instead of throwing when "name" is absent, so
            // parsing never fails here.
            mName = object.optString("name");
        }

        public Definition(String name) {
            mName = name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mName);
        }

        @NonNull
        @Override
        public Node construct() {
            return new CollectionNode(this);
        }

    }
}
