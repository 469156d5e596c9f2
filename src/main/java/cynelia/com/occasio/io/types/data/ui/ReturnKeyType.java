/*
 * Maps a return-key setting to an Android IME action and converts it between parcels, JavaScript
 * values and string wrappers. Each constant carries a lowercase wire name that is written to
 * JavaScript values and string wrappers and parsed back by fromString. Parcels carry only the
 * ordinal, which createFromParcel turns back into a constant by indexing values(), while with and
 * withPrimitive both parse the wire name.
 */
package cynelia.com.occasio.io.types.data.ui;

import android.os.Parcel;
import android.view.inputmethod.EditorInfo;

import cynelia.com.occasio.io.types.Creator;
import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.TypeCodes;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;
import lombok.SneakyThrows;

public enum ReturnKeyType implements Type.Enum<ReturnKeyType> {
    Next ("next") {
        @Override public int keyCodeFor(boolean hasNextAction, boolean hasPreviousAction) {
            return EditorInfo.IME_ACTION_NEXT;
        }
    },
    Search ("search") {
        @Override public int keyCodeFor(boolean hasNextAction, boolean hasPreviousAction) {
            return EditorInfo.IME_ACTION_SEARCH;
        }
    },
    Go ("go") {
        @Override public int keyCodeFor(boolean hasNextAction, boolean hasPreviousAction) {
            return EditorInfo.IME_ACTION_GO;
        }
    },
    /**
     * Automatic picks its action from the neighbouring actions, and next wins whenever it is
     * present: (true, true) gives IME_ACTION_NEXT, (false, true) gives IME_ACTION_DONE and (false,
     * false) gives IME_ACTION_UNSPECIFIED.
     */
    Automatic ("automatic") {
        @Override public int keyCodeFor(boolean hasNextAction, boolean hasPreviousAction) {
            if(hasNextAction) {
                return EditorInfo.IME_ACTION_NEXT;
            } else if(hasPreviousAction) {
                return EditorInfo.IME_ACTION_DONE;
            } else {
                return EditorInfo.IME_ACTION_UNSPECIFIED;
            }
        }
    };

    // Returns the EditorInfo IME action to use for this return key.
    public abstract int keyCodeFor(boolean hasNextAction, boolean hasPreviousAction);

    @Override public boolean isEqualTo(ReturnKeyType rhs) {
        return rhs != null && this == rhs;
    }

    /**
     * Ordering comparisons follow declaration order, so Next < Search < Go < Automatic; a null rhs
     * makes compareTo throw NullPointerException, whereas isEqualTo just returns false.
     */
    @Override public boolean isGreaterThan(ReturnKeyType rhs) {
        return compareTo(rhs) > 0;
    }

    @Override public boolean isGreaterThanOrEqualTo(ReturnKeyType rhs) {
        return compareTo(rhs) >= 0;
    }

    @Override public boolean isLessThan(ReturnKeyType rhs) {
        return compareTo(rhs) < 0;
    }

    @Override public boolean isLessThanOrEqualTo(ReturnKeyType rhs) {
        return compareTo(rhs) <= 0;
    }

    @Override public JavaScriptValue createJavaScriptValue() {
        return JavaScriptValueFactory.create(wireName);
    }

    @Override public PrimitiveWrapper.String getPrimitiveWrapper() {
        return new PrimitiveWrapper.String(wireName);
    }

    /**
     * Lowercase name written to JavaScript values and string wrappers and matched by fromString;
     * parcels never carry it.
     */
    private final String wireName;

    ReturnKeyType(String wireName) {
        this.wireName = wireName;
    }

    @Override
    public int describeContents() {
        return TypeCodes.typeCode(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written, so reordering or inserting constants changes what earlier
        // parcels decode to.
        dest.writeInt(this.ordinal());
    }

    public static cynelia.com.occasio.io.types.Creator.Enum<ReturnKeyType> CREATOR = new cynelia.com.occasio.io.types.Creator.Enum<ReturnKeyType>() {
        @Override
        public ReturnKeyType createFromParcel(Parcel source) {
            // An ordinal outside 0..3 throws ArrayIndexOutOfBoundsException.
            return values()[source.readInt()];
        }

        @Override
        public ReturnKeyType[] newArray(int size) {
            return new ReturnKeyType[size];
        }

        @Override
        public ReturnKeyType with(JavaScriptValue javaScriptValue) {
            return ReturnKeyType.fromString(javaScriptValue.asString());
        }

        // SneakyThrows lets IncorrectPrimitiveType escape without a throws clause; any wrapper
        // other than PrimitiveWrapper.String is rejected.
        @Override
        @SneakyThrows
        public ReturnKeyType withPrimitive(PrimitiveWrapper primitiveWrapper) {
            if(primitiveWrapper instanceof PrimitiveWrapper.String) {
                String wireName = ((PrimitiveWrapper.String) primitiveWrapper).getValue();
                return fromString(wireName);
            } else {
                throw new IncorrectPrimitiveType();
            }
        }
    };

    /**
     * Unknown names fall through to Automatic, so "Next" or "" both yield Automatic; a null name
     * makes the string switch throw NullPointerException.
     */
    private static ReturnKeyType fromString(String wireName) {
        switch(wireName) {
            case "next":
                return Next;
            case "search":
                return Search;
            case "go":
                return Go;
            case "automatic":
            default:
                return Automatic;
        }
    }
}
