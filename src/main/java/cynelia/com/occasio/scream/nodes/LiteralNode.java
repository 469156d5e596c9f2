/*
 * Holds a constant value described by a type name and a raw primitive, and turns it into a typed
 * value when it is evaluated. The Definition resolves the type name to a data creator through
 * TypeRegistry and wraps the raw data in a PrimitiveWrapper. The node itself keeps no state beyond
 * its definition. Each evaluation asks the creator to build a value from the stored primitive.
 * Parcelling writes only the type name and the wrapped value, and the creator is looked up again
 * by name when the definition is read back.
 */
package cynelia.com.occasio.scream.nodes;

import android.os.Parcel;
import android.os.Parcelable;

import cynelia.com.occasio.io.types.Creator.InvalidPrimitive;
import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.TypeRegistry;
import cynelia.com.occasio.io.types.exceptions.CorruptPrimitive;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.variables_scope.VariableScope;

import parcels.ParcelHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LiteralNode extends Node<LiteralNode.Definition> {
   
    private LiteralNode(Definition definition) {
        super(definition);
    }
    
    public static final String TYPE = "literal";
    
    /**
     * Builds a fresh typed value from the stored primitive on every call. If the creator rejects
     * the primitive as the wrong type or as corrupt, the stack trace is printed and null is
     * returned instead of an exception.
     */
    @Override
    protected Type.Any evaluate(VariableScope variableScope, IUpdatables updatables) {
        try {
            return (Type.Any) getDefinition().mDataType.withPrimitive(getDefinition().mValue);
        } catch (IncorrectPrimitiveType | CorruptPrimitive e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public static class Definition implements Node.Definition {
        
        private final String mDataTypeName;
        private final cynelia.com.occasio.io.types.Creator.Data<?> mDataType;
        private final PrimitiveWrapper mValue;
        
        /**
         * Reads the "type" name and the "data" value from JSON. An unregistered type name, or data
         * that PrimitiveWrapper cannot wrap, becomes a JSONException, so a bad literal fails at
         * parse time rather than at evaluation.
         */
        public Definition(JSONObject definition) throws JSONException {
            mDataTypeName = definition.optString("type");
            if (mDataTypeName == null) {
                throw new JSONException("Type property not found or is invalid");
            }
            cynelia.com.occasio.io.types.Creator.Data<?> type = TypeRegistry.dataCreator(mDataTypeName);
            if (type == null) {
                throw new JSONException("Type not found: " + mDataTypeName);
            }
            mDataType = type;

            
            try {
                mValue = PrimitiveWrapper.fromObject(definition.opt("data"));
            } catch (InvalidPrimitive invalidPrimitive) {
                throw new JSONException("Data property not found or is invalid");
            }
        }
        
        /**
         * Used when unparcelling: the creator is resolved from the name here, so only the name has
         * to travel in the parcel.
         */
        public Definition(String dataTypeName, PrimitiveWrapper value) {
            mDataTypeName = dataTypeName;
            mDataType = TypeRegistry.dataCreator(dataTypeName);
            mValue = value;
        }
        
        @Override
        public int describeContents() {
            return 0;
        }
    
        public static Parcelable.Creator<Definition> CREATOR = new Parcelable.Creator<Definition>() {
            @Override
            public Definition createFromParcel(Parcel parcel) {
                String typeName = parcel.readString();
                PrimitiveWrapper value = ParcelHelper.readParcelable(parcel, PrimitiveWrapper.class);
                
                return new Definition(typeName, value);
            }

            @Override
            public Definition[] newArray(int i) {
                return new Definition[i];
            }
        };

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(mDataTypeName);
            ParcelHelper.writeParcelable(parcel, i, mValue);
        }

        @Override
        public Node construct() {
            return new LiteralNode(this);
        }
    }
    
    public static Parcelable.Creator<LiteralNode> CREATOR = new Parcelable.Creator<LiteralNode>() {
        @Override
        public LiteralNode createFromParcel(Parcel parcel) {
            return new LiteralNode(ParcelHelper.readParcelable(parcel, LiteralNode.Definition.class));
        }

        @Override
        public LiteralNode[] newArray(int i) {
            return new LiteralNode[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        ParcelHelper.writeParcelable(parcel, i, getDefinition());
    }
}
