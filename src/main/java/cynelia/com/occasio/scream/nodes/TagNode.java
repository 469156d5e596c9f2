/*
 * Evaluates to a constant Enumeration tag named in the node's JSON. The Definition creates the
 * Enumeration once from the "name" property. Every evaluation returns that same instance and
 * ignores the scope and the update set. Both CREATORs are built with the project's Creator type.
 * Parcelling writes the Enumeration through ParcelHelper, so it is read back as an Enumeration.
 */
package cynelia.com.occasio.scream.nodes;

import android.os.Parcel;

import cynelia.com.occasio.io.types.data.individual.Enumeration;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.variables_scope.VariableScope;

import parcels.ParcelHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class TagNode extends Node<TagNode.Definition> {
    
    public static final String TYPE = "tag";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        ParcelHelper.writeParcelable(parcel, i, getDefinition());
    }

    public static class Definition implements Node.Definition {
        
        private final Enumeration tag;
        
        /**
         * Called only by CREATOR, with the Enumeration read back from the parcel.
         */
        private Definition(Enumeration data) {
            tag = data;
        }
        
        @Override
        public Node construct() {
            return new TagNode(this);
        }

        /**
         * Requires "name" to be present and to hold a JSON string. Any other value, such as a
         * number, is rejected with JSONException rather than converted to text.
         */
        public Definition(JSONObject definition) throws JSONException {
            if (!definition.has("name") || !(definition.get("name") instanceof String)) {
                throw new JSONException("Name property not found or is invalid");
            }
            
           tag = new Enumeration(definition.getString("name"));
        }

        public static cynelia.com.occasio.io.types.Creator<Definition> CREATOR = new cynelia.com.occasio.io.types.Creator<Definition>() {
            @Override
            public Definition createFromParcel(Parcel parcel) {
                return new Definition(ParcelHelper.readParcelable(parcel, Enumeration.class));
            }

            @Override
            public Definition[] newArray(int i) {
                return new Definition[i];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            ParcelHelper.writeParcelable(parcel, i, tag);
        }
    }

    private TagNode(Definition definition) {
        super(definition);
    }

    @Override
    protected Enumeration evaluate(VariableScope variableScope, IUpdatables updatables) {
        return getDefinition().tag;
    }
    
    public static cynelia.com.occasio.io.types.Creator<TagNode> CREATOR = new cynelia.com.occasio.io.types.Creator<TagNode>() {
        @Override
        public TagNode createFromParcel(Parcel parcel) {
            return new TagNode(ParcelHelper.readParcelable(parcel, Definition.class));
        }

        @Override
        public TagNode[] newArray(int i) {
            return new TagNode[i];
        }
    };

}
