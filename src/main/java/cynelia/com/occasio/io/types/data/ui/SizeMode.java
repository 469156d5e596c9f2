/*
 * Lists three size modes and converts them between parcels, JavaScript values and string wrappers.
 * Parcels carry the ordinal, which is decoded by indexing values(). JavaScript values and wrappers
 * carry the lowercase wire name, which fromString decodes and which it also accepts in capitalised
 * form.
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

public enum SizeMode implements Type.Enum<SizeMode> {
    Ratio ("ratio"),
    Fixed ("fixed"),
    Derived ("derived");

    @Override public boolean isEqualTo(SizeMode rhs) {
        return rhs != null && this == rhs;
    }

    /**
     * Comparisons follow declaration order, Ratio < Fixed < Derived; compareTo throws
     * NullPointerException when rhs is null, unlike isEqualTo.
     */
    @Override public boolean isGreaterThan(SizeMode rhs) {
        return compareTo(rhs) > 0;
    }

    @Override public boolean isGreaterThanOrEqualTo(SizeMode rhs) {
        return compareTo(rhs) >= 0;
    }

    @Override public boolean isLessThan(SizeMode rhs) {
        return compareTo(rhs) < 0;
    }

    @Override public boolean isLessThanOrEqualTo(SizeMode rhs) {
        return compareTo(rhs) <= 0;
    }

    @Override public JavaScriptValue createJavaScriptValue() {
        return JavaScriptValueFactory.create(wireName);
    }

    @Override public PrimitiveWrapper.String getPrimitiveWrapper() {
        return new PrimitiveWrapper.String(wireName);
    }

    /**
     * Lowercase name sent to JavaScript values and string wrappers; output is always lowercase,
     * even though fromString also reads capitalised forms.
     */
    private final String wireName;

    SizeMode(String wireName) {
        this.wireName = wireName;
    }

    @Override
    public int describeContents() {
        return TypeCodes.typeCode(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal travels in the parcel, so the order of the constants is part of the
        // parcel format.
        dest.writeInt(this.ordinal());
    }

    public static cynelia.com.occasio.io.types.Creator.Enum<SizeMode> CREATOR = new cynelia.com.occasio.io.types.Creator.Enum<SizeMode>() {
        @Override
        public SizeMode createFromParcel(Parcel source) {
            // An ordinal outside 0..2 throws ArrayIndexOutOfBoundsException.
            return values()[source.readInt()];
        }

        @Override
        public SizeMode[] newArray(int size) {
            return new SizeMode[size];
        }

        @Override
        public SizeMode with(JavaScriptValue javaScriptValue) {
            return SizeMode.fromString(javaScriptValue.asString());
        }

        // A non-string wrapper throws IncorrectPrimitiveType, which SneakyThrows lets escape
        // without being declared.
        @Override
        @SneakyThrows
        public SizeMode withPrimitive(PrimitiveWrapper primitiveWrapper) {
            if(primitiveWrapper instanceof PrimitiveWrapper.String) {
                String wireName = ((PrimitiveWrapper.String) primitiveWrapper).getValue();
                return fromString(wireName);
            } else {
                throw new IncorrectPrimitiveType();
            }
        }
    };

    /**
     * Lowercase and capitalised spellings both match, so "Fixed" and "fixed" give Fixed, but
     * "FIXED" or any other unmatched string gives Derived; a null name throws
     * NullPointerException.
     */
    private static SizeMode fromString(String wireName) {
        switch(wireName) {
            case "ratio":
            case "Ratio":
                return Ratio;
            case "fixed":
            case "Fixed":
                return Fixed;
            case "derived":
            case "Derived":
            default:
                return Derived;
        }
    }
}
