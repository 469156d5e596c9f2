/*
 * Represents an anchor position (leading, center, trailing or none) as a Type.Enum exchanged as
 * its lowercase name in JavaScript values and string primitive wrappers, and as its ordinal in
 * Android Parcels. CREATOR converts each form back, resolving names through fromString, whose
 * fallback is Center even though Center is not the first constant. Comparisons rank constants by
 * declaration order, which places None above Trailing.
 */
package cynelia.com.occasio.io.types.data.ui;

import android.os.Parcel;

import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.TypeCodes;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;

public enum DimensionAnchor implements Type.Enum<DimensionAnchor> {
    /**
     * Ordinals run Leading 0, Center 1, Trailing 2, None 3; parcels and compareTo both depend on
     * this order.
     */
    Leading("leading"), Center("center"), Trailing("trailing"), None("none");

    private DimensionAnchor(String valueName) {

        this.valueName = valueName;
    }

    /**
     * Case-sensitive; "center" shares the default branch, so "Center", "middle" or an empty string
     * also give Center. A null name throws NullPointerException.
     */
    private static DimensionAnchor fromString(String name) {

        switch (name) {
            case "leading":
                return Leading;
            case "trailing":
                return Trailing;
            case "none":
                return None;
            case "center":
            default:
                return Center;
        }
    }

    private final String valueName;

    @Override
    public boolean isEqualTo(DimensionAnchor other) {
        // Identity decides equality; null gives false.
        return (this == other || (other != null && this == other));
    }

    @Override
    public boolean isGreaterThan(DimensionAnchor other) {
        // Example: None.isGreaterThan(Trailing) is true because 3 > 2, so None is not a lowest
        // value here. Null throws NullPointerException.
        return compareTo(other) > 0;
    }

    @Override
    public boolean isGreaterThanOrEqualTo(DimensionAnchor other) {
        return compareTo(other) >= 0;
    }

    @Override
    public boolean isLessThan(DimensionAnchor other) {
        return compareTo(other) < 0;
    }

    @Override
    public boolean isLessThanOrEqualTo(DimensionAnchor other) {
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

        // Only the ordinal is written.
        dest.writeInt(ordinal());
    }

    public static cynelia.com.occasio.io.types.Creator.Enum<DimensionAnchor> CREATOR = new cynelia.com.occasio.io.types.Creator.Enum<DimensionAnchor>() {

        @Override
        public DimensionAnchor[] newArray(int size) {
            return new DimensionAnchor[size];
        }

        @Override
        public DimensionAnchor createFromParcel(Parcel source) {
            // Reading an int outside 0..3 throws ArrayIndexOutOfBoundsException.
            return DimensionAnchor.values()[source.readInt()];
        }

        @Override
        public DimensionAnchor with(JavaScriptValue value) {

            // Unrecognised JavaScript strings resolve to Center.
            return fromString(value.asString());
        }

        @Override
        public DimensionAnchor withPrimitive(PrimitiveWrapper value) {

            try {
                // A non-string wrapper raises IncorrectPrimitiveType instead of the Center
                // fallback.
                if (!(value instanceof PrimitiveWrapper.String)) {

                    throw new IncorrectPrimitiveType();
                }

                return fromString(((PrimitiveWrapper.String) value).getValue());
            } catch (Throwable thrown) {
                // Every caught throwable is rethrown unchanged.
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // After erasure the cast does nothing, so the original throwable escapes undeclared;
            // the return type lets the caller write throw.
            throw (T) thrown;
        }
    };
}
