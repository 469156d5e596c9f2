/*
 * Lists the two row-gap modes and converts them between parcels, JavaScript values and string
 * wrappers. Parcels carry the ordinal, which is read back by indexing values(). JavaScript values
 * and wrappers carry the lowercase wire name, which fromString parses back.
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

public enum RowGapMode implements Type.Enum<RowGapMode> {
    Fixed ("fixed"),
    Ratio ("ratio");

    @Override public boolean isEqualTo(RowGapMode rhs) {
        return rhs != null && this == rhs;
    }

    /**
     * Comparisons use declaration order, so Fixed < Ratio; compareTo throws NullPointerException
     * on a null rhs, whereas isEqualTo returns false.
     */
    @Override public boolean isGreaterThan(RowGapMode rhs) {
        return compareTo(rhs) > 0;
    }

    @Override public boolean isGreaterThanOrEqualTo(RowGapMode rhs) {
        return compareTo(rhs) >= 0;
    }

    @Override public boolean isLessThan(RowGapMode rhs) {
        return compareTo(rhs) < 0;
    }

    @Override public boolean isLessThanOrEqualTo(RowGapMode rhs) {
        return compareTo(rhs) <= 0;
    }

    @Override public JavaScriptValue createJavaScriptValue() {
        return JavaScriptValueFactory.create(wireName);
    }

    @Override public PrimitiveWrapper.String getPrimitiveWrapper() {
        return new PrimitiveWrapper.String(wireName);
    }

    /**
     * Lowercase name used for JavaScript and string-wrapper output and matched exactly by
     * fromString.
     */
    private final String wireName;

    RowGapMode(String wireName) {
        this.wireName = wireName;
    }

    @Override
    public int describeContents() {
        return TypeCodes.typeCode(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcels hold only the ordinal, so Fixed and Ratio must keep their order for parcels
        // already written to decode to the same mode.
        dest.writeInt(this.ordinal());
    }

    public static cynelia.com.occasio.io.types.Creator.Enum<RowGapMode> CREATOR = new cynelia.com.occasio.io.types.Creator.Enum<RowGapMode>() {
        @Override
        public RowGapMode createFromParcel(Parcel source) {
            // Any int other than 0 or 1 throws ArrayIndexOutOfBoundsException.
            return values()[source.readInt()];
        }

        @Override
        public RowGapMode[] newArray(int size) {
            return new RowGapMode[size];
        }

        @Override
        public RowGapMode with(JavaScriptValue javaScriptValue) {
            return RowGapMode.fromString(javaScriptValue.asString());
        }

        // Only a PrimitiveWrapper.String is accepted; other wrappers throw IncorrectPrimitiveType,
        // which SneakyThrows lets escape without being declared.
        @Override
        @SneakyThrows
        public RowGapMode withPrimitive(PrimitiveWrapper primitiveWrapper) {
            if(primitiveWrapper instanceof PrimitiveWrapper.String) {
                String wireName = ((PrimitiveWrapper.String) primitiveWrapper).getValue();
                return fromString(wireName);
            } else {
                throw new IncorrectPrimitiveType();
            }
        }
    };

    /**
     * Anything but an exact "fixed" becomes Ratio, including "Fixed" and the empty string; a null
     * name throws NullPointerException from the switch.
     */
    private static RowGapMode fromString(String wireName) {
        switch(wireName) {
            case "fixed":
                return Fixed;
            case "ratio":
            default:
                return Ratio;
        }
    }
}
