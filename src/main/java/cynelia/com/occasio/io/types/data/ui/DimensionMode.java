/*
 * Represents a dimension mode as a Type.Enum exchanged as a lowercase name in JavaScript values
 * and string primitive wrappers, and as its ordinal in Android Parcels. CREATOR converts each form
 * back, using fromString for names, which accepts lowercase or capitalised spellings and maps
 * anything else to Unknown. Unknown carries a null name, so its string forms hold null rather than
 * text. Comparisons follow declaration order, with Unknown ranking highest.
 */
package cynelia.com.occasio.io.types.data.ui;

import android.os.Parcel;

import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.TypeCodes;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;

public enum DimensionMode implements Type.Enum<DimensionMode> {
    /**
     * Unknown is the only constant with a null name; ordinals run Fixed 0, Full 1, Derived 2,
     * Unknown 3.
     */
    Fixed("fixed"), Full("full"), Derived("derived"), Unknown(null);

    private DimensionMode(String valueName) {

        this.valueName = valueName;
    }

    /**
     * Matches lowercase or capitalised spellings only: "Full" gives Full, but "FULL" gives
     * Unknown. A null name throws NullPointerException from the string switch.
     */
    private static DimensionMode fromString(String name) {

        switch (name) {
            case "fixed":
            case "Fixed":
                return Fixed;
            case "full":
            case "Full":
                return Full;
            case "derived":
            case "Derived":
                return Derived;
            default:
                return Unknown;
        }
    }

    private final String valueName;

    @Override
    public boolean isEqualTo(DimensionMode other) {
        // Identity comparison, false for null.
        return (this == other || (other != null && this == other));
    }

    @Override
    public boolean isGreaterThan(DimensionMode other) {
        // Ordering is by ordinal, so Unknown is greater than every other constant; null throws
        // NullPointerException.
        return compareTo(other) > 0;
    }

    @Override
    public boolean isGreaterThanOrEqualTo(DimensionMode other) {
        return compareTo(other) >= 0;
    }

    @Override
    public boolean isLessThan(DimensionMode other) {
        return compareTo(other) < 0;
    }

    @Override
    public boolean isLessThanOrEqualTo(DimensionMode other) {
        return compareTo(other) <= 0;
    }

    @Override
    public JavaScriptValue createJavaScriptValue() {

        // For Unknown this passes null to JavaScriptValueFactory.create.
        return JavaScriptValueFactory.create(valueName);
    }

    @Override
    public int describeContents() {

        return TypeCodes.typeCode(this);
    }

    @Override
    public PrimitiveWrapper.String getPrimitiveWrapper() {

        // For Unknown the wrapper holds null.
        return new PrimitiveWrapper.String(valueName);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Writes only the ordinal, so Unknown survives a parcel round trip even though it has no
        // name.
        dest.writeInt(ordinal());
    }

    public static cynelia.com.occasio.io.types.Creator.Enum<DimensionMode> CREATOR = new cynelia.com.occasio.io.types.Creator.Enum<DimensionMode>() {

        @Override
        public DimensionMode[] newArray(int size) {
            return new DimensionMode[size];
        }

        @Override
        public DimensionMode createFromParcel(Parcel source) {
            // Ordinals outside 0..3 throw ArrayIndexOutOfBoundsException.
            return DimensionMode.values()[source.readInt()];
        }

        @Override
        public DimensionMode with(JavaScriptValue value) {

            return fromString(value.asString());
        }

        @Override
        public DimensionMode withPrimitive(PrimitiveWrapper value) {

            try {
                // Non-string wrappers raise IncorrectPrimitiveType instead of becoming Unknown.
                if (!(value instanceof PrimitiveWrapper.String)) {

                    throw new IncorrectPrimitiveType();
                }

                return fromString(((PrimitiveWrapper.String) value).getValue());
            } catch (Throwable thrown) {
                // Rethrows whatever was caught, unchanged, through sneakyThrow.
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast is erased, so the original throwable propagates without a throws clause.
            throw (T) thrown;
        }
    };
}
