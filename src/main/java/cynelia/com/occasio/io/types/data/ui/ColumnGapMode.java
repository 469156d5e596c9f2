/*
 * Represents a column gap mode (fixed, minimum or fill) as a Type.Enum that converts to and from
 * its lowercase name, used in JavaScript values and string primitive wrappers, and its ordinal,
 * used in Android Parcels. CREATOR decodes each form back into a constant, sending names through
 * fromString, which falls back to Minimum for any unmatched name. Comparisons rank constants by
 * declaration order: Fixed, then Minimum, then Fill.
 */
package cynelia.com.occasio.io.types.data.ui;

import android.os.Parcel;

import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.TypeCodes;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;

public enum ColumnGapMode implements Type.Enum<ColumnGapMode> {
    /**
     * Ordinals 0, 1 and 2 come from this order and are what parcels carry, so inserting or moving
     * a constant breaks parcels written earlier.
     */
    Fixed("fixed"), Minimum("minimum"), Fill("fill");

    private ColumnGapMode(String valueName) {

        this.valueName = valueName;
    }

    /**
     * Case-sensitive: "Fill" or an empty string both yield Minimum, the same result as "minimum".
     * A null name throws NullPointerException in the switch.
     */
    private static ColumnGapMode fromString(String name) {

        switch (name) {
            case "fixed":
                return Fixed;
            case "fill":
                return Fill;
            case "minimum":
                return Minimum;
            default:
                return Minimum;
        }
    }

    private final String valueName;

    @Override
    public boolean isEqualTo(ColumnGapMode other) {
        // Identity suffices for enum constants, and null gives false.
        return (this == other || (other != null && this == other));
    }

    @Override
    public boolean isGreaterThan(ColumnGapMode other) {
        // Example: Fill.isGreaterThan(Fixed) is true because 2 > 0. A null argument throws
        // NullPointerException.
        return compareTo(other) > 0;
    }

    @Override
    public boolean isGreaterThanOrEqualTo(ColumnGapMode other) {
        return compareTo(other) >= 0;
    }

    @Override
    public boolean isLessThan(ColumnGapMode other) {
        return compareTo(other) < 0;
    }

    @Override
    public boolean isLessThanOrEqualTo(ColumnGapMode other) {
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

        // Writes the ordinal alone, which createFromParcel reads back.
        dest.writeInt(ordinal());
    }

    public static cynelia.com.occasio.io.types.Creator.Enum<ColumnGapMode> CREATOR = new cynelia.com.occasio.io.types.Creator.Enum<ColumnGapMode>() {

        @Override
        public ColumnGapMode[] newArray(int size) {
            return new ColumnGapMode[size];
        }

        @Override
        public ColumnGapMode createFromParcel(Parcel source) {
            // Reading 3 or a negative int throws ArrayIndexOutOfBoundsException.
            return ColumnGapMode.values()[source.readInt()];
        }

        @Override
        public ColumnGapMode with(JavaScriptValue value) {

            return fromString(value.asString());
        }

        @Override
        public ColumnGapMode withPrimitive(PrimitiveWrapper value) {

            try {
                // A non-string wrapper is rejected with IncorrectPrimitiveType rather than mapped
                // to Minimum.
                if (!(value instanceof PrimitiveWrapper.String)) {

                    throw new IncorrectPrimitiveType();
                }

                return fromString(((PrimitiveWrapper.String) value).getValue());
            } catch (Throwable thrown) {
                // Rethrows whatever was caught as it is, through sneakyThrow.
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // Erasure makes this cast a no-op, and the declared RuntimeException return lets the
            // call site use throw so the branch visibly ends.
            throw (T) thrown;
        }
    };
}
