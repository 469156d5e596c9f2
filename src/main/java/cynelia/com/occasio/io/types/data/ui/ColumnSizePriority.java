/*
 * Represents a column sizing priority, size or count, as a Type.Enum carried three ways: its
 * lowercase name in JavaScript values and in string primitive wrappers, and its ordinal in Android
 * Parcels. The CREATOR object rebuilds a constant from each form, with names resolved by
 * fromString, which returns Size for anything unrecognised. Ordering comparisons use declaration
 * order, so Size ranks below Count.
 */
package cynelia.com.occasio.io.types.data.ui;

import android.os.Parcel;

import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.TypeCodes;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;

public enum ColumnSizePriority implements Type.Enum<ColumnSizePriority> {
    /**
     * Size is ordinal 0 and Count is ordinal 1; swapping them would flip comparisons and misread
     * stored parcels.
     */
    Size("size"), Count("count");

    private ColumnSizePriority(String valueName) {

        this.valueName = valueName;
    }

    /**
     * Case-sensitive: "Count" or "priority" both map to Size, as does "size". A null name throws
     * NullPointerException.
     */
    private static ColumnSizePriority fromString(String name) {

        switch (name) {
            case "size":
                return Size;
            case "count":
                return Count;
            default:
                return Size;
        }
    }

    private final String valueName;

    @Override
    public boolean isEqualTo(ColumnSizePriority other) {
        // Constants are singletons, so identity decides; null yields false.
        return (this == other || (other != null && this == other));
    }

    @Override
    public boolean isGreaterThan(ColumnSizePriority other) {
        // Count.isGreaterThan(Size) is true since 1 > 0; a null argument throws
        // NullPointerException.
        return compareTo(other) > 0;
    }

    @Override
    public boolean isGreaterThanOrEqualTo(ColumnSizePriority other) {
        return compareTo(other) >= 0;
    }

    @Override
    public boolean isLessThan(ColumnSizePriority other) {
        return compareTo(other) < 0;
    }

    @Override
    public boolean isLessThanOrEqualTo(ColumnSizePriority other) {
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

        // Stores just the ordinal, so parcel content depends on declaration order.
        dest.writeInt(ordinal());
    }

    public static cynelia.com.occasio.io.types.Creator.Enum<ColumnSizePriority> CREATOR = new cynelia.com.occasio.io.types.Creator.Enum<ColumnSizePriority>() {

        @Override
        public ColumnSizePriority[] newArray(int size) {
            return new ColumnSizePriority[size];
        }

        @Override
        public ColumnSizePriority createFromParcel(Parcel source) {
            // An ordinal other than 0 or 1 throws ArrayIndexOutOfBoundsException.
            return ColumnSizePriority.values()[source.readInt()];
        }

        @Override
        public ColumnSizePriority with(JavaScriptValue value) {

            // Unrecognised JavaScript strings also become Size.
            return fromString(value.asString());
        }

        @Override
        public ColumnSizePriority withPrimitive(PrimitiveWrapper value) {

            try {
                // A non-string wrapper raises IncorrectPrimitiveType instead of defaulting to
                // Size.
                if (!(value instanceof PrimitiveWrapper.String)) {

                    throw new IncorrectPrimitiveType();
                }

                return fromString(((PrimitiveWrapper.String) value).getValue());
            } catch (Throwable thrown) {
                // Whatever was thrown is rethrown as is through sneakyThrow.
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // Generic erasure turns the cast into a no-op, so the original throwable propagates
            // without a throws clause; the return type lets callers write throw.
            throw (T) thrown;
        }
    };
}
