/*
 * Lists three scroll modes and converts them between parcels, JavaScript values and string
 * wrappers. Parcels carry the ordinal, which is read back through values(). JavaScript values and
 * wrappers carry the lowercase wire name, which fromString reads back with Never as the fallback.
 */
package cynelia.com.occasio.io.types.data.ui;

import android.os.Parcel;

import cynelia.com.occasio.io.types.Creator;
import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.TypeCodes;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;
import lombok.SneakyThrows;

public enum ScrollMode implements Type.Enum<ScrollMode> {
    Never ("never"),
    Automatic ("automatic"),
    Always ("always");

    /**
     * Compares by identity, returning false for null rather than throwing.
     */
    @Override public boolean isEqualTo(ScrollMode rhs) {
        return rhs != null && this == rhs;
    }

    /**
     * Declaration order gives Never < Automatic < Always, so isGreaterThan(Never) holds for the
     * other two; compareTo throws NullPointerException on a null rhs.
     */
    @Override public boolean isGreaterThan(ScrollMode rhs) {
        return compareTo(rhs) > 0;
    }

    @Override public boolean isGreaterThanOrEqualTo(ScrollMode rhs) {
        return compareTo(rhs) >= 0;
    }

    @Override public boolean isLessThan(ScrollMode rhs) {
        return compareTo(rhs) < 0;
    }

    @Override public boolean isLessThanOrEqualTo(ScrollMode rhs) {
        return compareTo(rhs) <= 0;
    }

    @Override public JavaScriptValue createJavaScriptValue() {
        return JavaScriptValueFactory.create(wireName);
    }

    @Override public PrimitiveWrapper.String getPrimitiveWrapper() {
        return new PrimitiveWrapper.String(wireName);
    }

    /**
     * Lowercase name written to JavaScript values and string wrappers and matched exactly by
     * fromString.
     */
    private final String wireName;

    ScrollMode(String wireName) {
        this.wireName = wireName;
    }

    @Override
    public int describeContents() {
        return TypeCodes.typeCode(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Since only the ordinal is written, inserting or reordering constants changes which mode
        // older parcels decode to.
        dest.writeInt(this.ordinal());
    }

    public static cynelia.com.occasio.io.types.Creator.Enum<ScrollMode> CREATOR = new cynelia.com.occasio.io.types.Creator.Enum<ScrollMode>() {
        @Override
        public ScrollMode createFromParcel(Parcel source) {
            // An int outside 0..2 throws ArrayIndexOutOfBoundsException.
            return values()[source.readInt()];
        }

        @Override
        public ScrollMode[] newArray(int size) {
            return new ScrollMode[size];
        }

        @Override
        public ScrollMode with(JavaScriptValue javaScriptValue) {
            return ScrollMode.fromString(javaScriptValue.asString());
        }

        // Wrappers other than PrimitiveWrapper.String throw IncorrectPrimitiveType, which
        // SneakyThrows propagates without it being declared.
        @Override
        @SneakyThrows
        public ScrollMode withPrimitive(PrimitiveWrapper primitiveWrapper) {
            if(primitiveWrapper instanceof PrimitiveWrapper.String) {
                String wireName = ((PrimitiveWrapper.String) primitiveWrapper).getValue();
                return fromString(wireName);
            } else {
                throw new IncorrectPrimitiveType();
            }
        }
    };

    /**
     * Unmatched names, for example "Always" or "", return Never; a null name throws
     * NullPointerException from the string switch.
     */
    private static ScrollMode fromString(String wireName) {
        switch(wireName) {
            case "automatic":
                return Automatic;
            case "always":
                return Always;
            case "never":
            default:
                return Never;
        }
    }
}
