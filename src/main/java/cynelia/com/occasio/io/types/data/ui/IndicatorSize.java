/*
 * Represents a small or large indicator size and converts it to and from parcels, JavaScript
 * values and string primitive wrappers. writeToParcel stores the ordinal that
 * CREATOR.createFromParcel reads back. String input goes through fromString, which treats anything
 * but "large" as Small. Since comparisons use declaration order, Small is less than Large.
 */
package cynelia.com.occasio.io.types.data.ui;

import android.os.Parcel;

import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.TypeCodes;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;

public enum IndicatorSize implements Type.Enum<IndicatorSize> {

    /**
     * Order fixes both the ordinals in parcels (Small 0, Large 1) and the comparison result.
     */
    Small("small"),
    Large("large"),
    ;

    private final String value;

    public static cynelia.com.occasio.io.types.Creator.Enum<IndicatorSize> CREATOR = new cynelia.com.occasio.io.types.Creator.Enum<IndicatorSize>() {

        @Override
        public IndicatorSize createFromParcel(Parcel in) {
            int ordinal = in.readInt();
            // An ordinal other than 0 or 1 throws ArrayIndexOutOfBoundsException.
            return IndicatorSize.values()[ordinal];
        }

        @Override
        public IndicatorSize[] newArray(int size) {
            return new IndicatorSize[size];
        }

        @Override
        public IndicatorSize with(JavaScriptValue value) {
            return fromString(value.asString());
        }

        @Override
        public IndicatorSize withPrimitive(PrimitiveWrapper wrapper) {
            // Non-string wrappers throw IncorrectPrimitiveType; the catch forwards it, and any
            // other throwable, through sneakyThrow without wrapping.
            try {
                if(wrapper instanceof PrimitiveWrapper.String) {

                    PrimitiveWrapper.String string = (PrimitiveWrapper.String) wrapper;

                    return fromString(string.getValue());
                }
                else {
                    throw new IncorrectPrimitiveType();
                }
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

    };

    IndicatorSize(String v) {

        value = v;
    }

    private static IndicatorSize fromString(String value) {

        // Only the exact text "large" selects Large; "small", "LARGE" and "" all return Small, and
        // a null string makes the switch throw NullPointerException.
        switch(value) {
            case "large":
                return Large;

            default:
                return Small;
        }
    }

    @Override
    public boolean isGreaterThan(IndicatorSize other) {
        // compareTo throws NullPointerException when other is null, and so do the other ordering
        // methods.
        return compareTo(other) > 0;
    }

    @Override
    public boolean isGreaterThanOrEqualTo(IndicatorSize other) {
        return compareTo(other) >= 0;
    }

    @Override
    public boolean isLessThan(IndicatorSize other) {
        return compareTo(other) < 0;
    }

    @Override
    public boolean isLessThanOrEqualTo(IndicatorSize other) {
        return compareTo(other) <= 0;
    }

    @Override
    public JavaScriptValue createJavaScriptValue() {
        return JavaScriptValueFactory.create(value);
    }

    @Override
    public int describeContents() {
        return TypeCodes.typeCode(this);
    }

    @Override
    public PrimitiveWrapper.String getPrimitiveWrapper() {
        return new PrimitiveWrapper.String(value);
    }

    @Override
    public boolean isEqualTo(IndicatorSize other) {
        // The null test keeps this false rather than throwing, and identity is enough because each
        // constant is a single instance.
        return other != null && this == other;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(ordinal());
    }

}
