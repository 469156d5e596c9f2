/*
 * Defines the two column directions as a Type.Enum value that moves between three encodings: its
 * lowercase name inside JavaScript values and string primitive wrappers, and its ordinal inside
 * Android Parcels. The CREATOR object turns each encoding back into a constant, and names pass
 * through fromString, which falls back to Vertical when nothing matches. Ordering comparisons
 * follow declaration order, so Vertical ranks below Horizontal.
 */
package cynelia.com.occasio.io.types.data.ui;

import android.os.Parcel;

import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.TypeCodes;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;

public enum ColumnDirection implements Type.Enum<ColumnDirection> {
    /**
     * Declaration order fixes the ordinals 0 and 1, which both compareTo and the parcel format
     * rely on, so reordering constants changes both.
     */
    Vertical("vertical"), Horizontal("horizontal");

    private ColumnDirection(String valueName) {

        this.valueName = valueName;
    }

    /**
     * Matching is exact and case-sensitive, so "Horizontal" or "diagonal" both yield Vertical; a
     * null name throws NullPointerException from the string switch.
     */
    private static ColumnDirection fromString(String name) {

        switch (name) {
            case "vertical":
                return Vertical;
            case "horizontal":
                return Horizontal;
            default:
                return Vertical;
        }
    }

    private final String valueName;

    @Override
    public boolean isEqualTo(ColumnDirection other) {
        // Each constant exists once, so identity decides equality, and a null argument gives
        // false.
        return (this == other || (other != null && this == other));
    }

    @Override
    public boolean isGreaterThan(ColumnDirection other) {
        // Enum.compareTo throws NullPointerException for null, and the three comparisons below
        // behave the same way.
        return compareTo(other) > 0;
    }

    @Override
    public boolean isGreaterThanOrEqualTo(ColumnDirection other) {
        return compareTo(other) >= 0;
    }

    @Override
    public boolean isLessThan(ColumnDirection other) {
        return compareTo(other) < 0;
    }

    @Override
    public boolean isLessThanOrEqualTo(ColumnDirection other) {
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

        // Only the ordinal is written, and createFromParcel indexes values() with it.
        dest.writeInt(ordinal());
    }

    public static cynelia.com.occasio.io.types.Creator.Enum<ColumnDirection> CREATOR = new cynelia.com.occasio.io.types.Creator.Enum<ColumnDirection>() {

        @Override
        public ColumnDirection[] newArray(int size) {
            return new ColumnDirection[size];
        }

        @Override
        public ColumnDirection createFromParcel(Parcel source) {
            // An int outside 0..1 throws ArrayIndexOutOfBoundsException.
            return ColumnDirection.values()[source.readInt()];
        }

        @Override
        public ColumnDirection with(JavaScriptValue value) {

            return fromString(value.asString());
        }

        @Override
        public ColumnDirection withPrimitive(PrimitiveWrapper value) {

            try {
                // Non-string wrappers raise IncorrectPrimitiveType instead of getting the Vertical
                // fallback.
                if (!(value instanceof PrimitiveWrapper.String)) {

                    throw new IncorrectPrimitiveType();
                }

                return fromString(((PrimitiveWrapper.String) value).getValue());
            } catch (Throwable thrown) {
                // Every caught throwable, checked or not, is rethrown unchanged.
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is erased at run time, so the original throwable propagates; the
            // RuntimeException return type only lets callers write throw.
            throw (T) thrown;
        }
    };
}
