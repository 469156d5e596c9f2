/*
 * Lists three row-size modes and converts them between parcels, JavaScript values and string
 * wrappers. A parcel stores only the ordinal, which is decoded by indexing values(). JavaScript
 * values and wrappers store the lowercase wire name, which fromString decodes with Ratio as the
 * fallback.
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

public enum RowSizeMode implements Type.Enum<RowSizeMode> {
    Fixed("fixed"),
    Ratio("ratio"),
    Page("page");

    @Override
    public boolean isEqualTo(RowSizeMode rhs) {
        return rhs != null && this == rhs;
    }

    /**
     * Ordering follows declaration order, Fixed < Ratio < Page; a null rhs makes compareTo throw
     * NullPointerException, while isEqualTo just returns false.
     */
    @Override
    public boolean isGreaterThan(RowSizeMode rhs) {
        return compareTo(rhs) > 0;
    }

    @Override
    public boolean isGreaterThanOrEqualTo(RowSizeMode rhs) {
        return compareTo(rhs) >= 0;
    }

    @Override
    public boolean isLessThan(RowSizeMode rhs) {
        return compareTo(rhs) < 0;
    }

    @Override
    public boolean isLessThanOrEqualTo(RowSizeMode rhs) {
        return compareTo(rhs) <= 0;
    }

    @Override
    public JavaScriptValue createJavaScriptValue() {
        return JavaScriptValueFactory.create(wireName);
    }

    @Override
    public PrimitiveWrapper.String getPrimitiveWrapper() {
        return new PrimitiveWrapper.String(wireName);
    }

    /**
     * Lowercase name emitted to JavaScript values and string wrappers and matched case-sensitively
     * by fromString.
     */
    private final String wireName;

    RowSizeMode(String wireName) {
        this.wireName = wireName;
    }

    @Override
    public int describeContents() {
        return TypeCodes.typeCode(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing the ordinal ties the parcel format to constant order: swapping Ratio and Page
        // would make old parcels decode as the other mode.
        dest.writeInt(this.ordinal());
    }

    public static cynelia.com.occasio.io.types.Creator.Enum<RowSizeMode> CREATOR = new cynelia.com.occasio.io.types.Creator.Enum<RowSizeMode>() {
        @Override
        public RowSizeMode createFromParcel(Parcel source) {
            // Ints outside 0..2 throw ArrayIndexOutOfBoundsException.
            return values()[source.readInt()];
        }

        @Override
        public RowSizeMode[] newArray(int size) {
            return new RowSizeMode[size];
        }

        @Override
        public RowSizeMode with(JavaScriptValue javaScriptValue) {
            return RowSizeMode.fromString(javaScriptValue.asString());
        }

        // Non-string wrappers throw IncorrectPrimitiveType, which SneakyThrows passes up without a
        // throws clause.
        @Override
        @SneakyThrows
        public RowSizeMode withPrimitive(PrimitiveWrapper primitiveWrapper) {
            if (primitiveWrapper instanceof PrimitiveWrapper.String) {
                String wireName = ((PrimitiveWrapper.String) primitiveWrapper).getValue();
                return fromString(wireName);
            } else {
                throw new IncorrectPrimitiveType();
            }
        }
    };

    /**
     * The order of the cases does not affect matching: "page" gives Page, "fixed" gives Fixed, and
     * every other non-null string, such as "Page", gives Ratio; a null name throws
     * NullPointerException.
     */
    private static RowSizeMode fromString(String wireName) {
        switch (wireName) {
            case "page":
                return Page;
            case "fixed":
                return Fixed;
            case "ratio":
            default:
                return Ratio;
        }
    }
}
