/*
 * Represents a column size mode (fixed, minimum or fill) as a Type.Enum that converts to its
 * lowercase name for JavaScript values and string primitive wrappers, and to its ordinal for
 * Android Parcels. CREATOR reverses each conversion, and names go through fromString, where
 * unmatched input becomes Fixed. The constants share ColumnGapMode's names but not its fallback,
 * and comparisons rank them by declaration order.
 */
package cynelia.com.occasio.io.types.data.ui;

import android.os.Parcel;

import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.TypeCodes;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;

public enum ColumnSizeMode implements Type.Enum<ColumnSizeMode> {
    /**
     * Ordinals 0, 1 and 2 follow this order; parcels and compareTo both depend on it.
     */
    Fixed("fixed"), Minimum("minimum"), Fill("fill");

    private ColumnSizeMode(String valueName) {

        this.valueName = valueName;
    }

    /**
     * Exact, case-sensitive match; "Minimum" with a capital, or any unknown name, returns Fixed,
     * which is also the first constant. Null throws NullPointerException.
     */
    private static ColumnSizeMode fromString(String name) {

        switch (name) {
            case "fixed":
                return Fixed;
            case "fill":
                return Fill;
            case "minimum":
                return Minimum;
            default:
                return Fixed;
        }
    }

    private final String valueName;

    @Override
    public boolean isEqualTo(ColumnSizeMode other) {
        // Identity comparison: true only for the same constant, false for null.
        return (this == other || (other != null && this == other));
    }

    @Override
    public boolean isGreaterThan(ColumnSizeMode other) {
        // Uses ordinal order, e.g. Minimum.isLessThan(Fill) is true since 1 < 2; null throws
        // NullPointerException.
        return compareTo(other) > 0;
    }

    @Override
    public boolean isGreaterThanOrEqualTo(ColumnSizeMode other) {
        return compareTo(other) >= 0;
    }

    @Override
    public boolean isLessThan(ColumnSizeMode other) {
        return compareTo(other) < 0;
    }

    @Override
    public boolean isLessThanOrEqualTo(ColumnSizeMode other) {
        return compareTo(other) <= 0;
    }

    @Override
    public JavaScriptValue createJavaScriptValue() {

        return JavaScriptValueFactory.create(valueName);
    }

    @Override
    public int describeContents() {

        return TypeCodes.typeCode(this);
    }

    @Override
    public PrimitiveWrapper.String getPrimitiveWrapper() {

        return new PrimitiveWrapper.String(valueName);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Encodes the constant as its ordinal only.
        dest.writeInt(ordinal());
    }

    public static cynelia.com.occasio.io.types.Creator.Enum<ColumnSizeMode> CREATOR = new cynelia.com.occasio.io.types.Creator.Enum<ColumnSizeMode>() {

        @Override
        public ColumnSizeMode[] newArray(int size) {
            return new ColumnSizeMode[size];
        }

        @Override
        public ColumnSizeMode createFromParcel(Parcel source) {
            // Indexes values() with the stored ordinal; values outside 0..2 throw
            // ArrayIndexOutOfBoundsException.
            return ColumnSizeMode.values()[source.readInt()];
        }

        @Override
        public ColumnSizeMode with(JavaScriptValue value) {

            // JavaScript strings get the same Fixed fallback as wrapper strings.
            return fromString(value.asString());
        }

        @Override
        public ColumnSizeMode withPrimitive(PrimitiveWrapper value) {

            try {
                // Anything but a string wrapper raises IncorrectPrimitiveType.
                if (!(value instanceof PrimitiveWrapper.String)) {

                    throw new IncorrectPrimitiveType();
                }

                return fromString(((PrimitiveWrapper.String) value).getValue());
            } catch (Throwable thrown) {
                // Both that exception and any other throwable from the try block are rethrown
                // unchanged.
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The unchecked cast vanishes after erasure, so the original throwable escapes without
            // a throws clause; the return type exists only for the throw at the call site.
            throw (T) thrown;
        }
    };
}
