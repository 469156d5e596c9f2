/*
 * Pairs three placement names with Gravity flags. The names are read through fromString from
 * script values or string primitives and written back out unchanged. Callers laying out views take
 * the flag from getCode. Parcels and comparisons both depend on declaration order.
 */
package cynelia.com.occasio.io.types.data.ui;

import android.os.Parcel;
import android.view.Gravity;

import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.TypeCodes;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;

/**
 * A text's vertical placement in its view, as an android.view.Gravity flag. Parcels carry the
 * ordinal.
 */
public enum VerticalAlignment implements Type.Enum<VerticalAlignment> {

    /**
     * Ordinals follow declaration: Top 0, Bottom 1, Center 2. Comparisons therefore rank Center
     * above Bottom, and reordering the constants changes what stored parcels mean.
     */
    Top("top", Gravity.TOP),
    Bottom("bottom", Gravity.BOTTOM),
    Center("center", Gravity.CENTER_VERTICAL),
    ;

    private final String value;
    /**
     * The android.view.Gravity flag that getCode hands out.
     */
    private final int code;

    public static cynelia.com.occasio.io.types.Creator.Enum<VerticalAlignment> CREATOR = new cynelia.com.occasio.io.types.Creator.Enum<VerticalAlignment>() {

        @Override
        public VerticalAlignment createFromParcel(Parcel in) {
            int ordinal = in.readInt();
            // An ordinal outside 0..2 throws ArrayIndexOutOfBoundsException.
            return VerticalAlignment.values()[ordinal];
        }

        @Override
        public VerticalAlignment[] newArray(int size) {
            return new VerticalAlignment[size];
        }

        @Override
        public VerticalAlignment with(JavaScriptValue value) {
            // There is no string check here: a script number 2 becomes "2" and maps to Center,
            // while undefined yields null and throws from fromString.
            return fromString(value.asString());
        }

        @Override
        public VerticalAlignment withPrimitive(PrimitiveWrapper wrapper) {
            try {
                if(wrapper instanceof PrimitiveWrapper.String) {

                    PrimitiveWrapper.String string = (PrimitiveWrapper.String) wrapper;

                    return fromString(string.getValue());
                }
                else {
                    throw new IncorrectPrimitiveType();
                }
            } catch (Throwable thrown) {
                // Rethrows IncorrectPrimitiveType, or anything from fromString, as is without
                // wrapping.
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The unchecked cast is erased at run time, so the original throwable propagates; the
            // declared return type only lets the caller end with throw.
            throw (T) thrown;
        }

    };

    VerticalAlignment(String v, int code) {

        value = v;
        this.code = code;
    }

    private static VerticalAlignment fromString(String value) {

        // A null string throws NullPointerException from the switch. Unknown text falls back to
        // Center, the same result as "center".
        switch(value) {

            // Matching is exact and case-sensitive, so "Top" does not select Top and falls to the
            // default.
            case "top":
                return Top;

            case "bottom":
                return Bottom;

            case "center":
                return Center;

            default:
                return Center;
        }
    }

    @Override
    public boolean isGreaterThan(VerticalAlignment other) {
        // Compares ordinals, so Bottom.isGreaterThan(Top) is true and Center.isLessThan(Bottom) is
        // false.
        return compareTo(other) > 0;
    }

    @Override
    public boolean isGreaterThanOrEqualTo(VerticalAlignment other) {
        return compareTo(other) >= 0;
    }

    @Override
    public boolean isLessThan(VerticalAlignment other) {
        return compareTo(other) < 0;
    }

    @Override
    public boolean isLessThanOrEqualTo(VerticalAlignment other) {
        return compareTo(other) <= 0;
    }

    @Override
    public JavaScriptValue createJavaScriptValue() {
        // Scripts receive the lower-case name, which fromString maps back to the same constant.
        return JavaScriptValueFactory.create(value);
    }

    @Override
    public int describeContents() {
        return TypeCodes.typeCode(this);
    }

    /**
     * Returns the Gravity flag given at construction, e.g. Gravity.CENTER_VERTICAL for
     * Center.
     */
    public int getCode() {
        return code;
    }

    @Override
    public PrimitiveWrapper.String getPrimitiveWrapper() {
        // The primitive holds the same name, so withPrimitive(getPrimitiveWrapper()) returns this
        // constant.
        return new PrimitiveWrapper.String(value);
    }

    @Override
    public boolean isEqualTo(VerticalAlignment other) {
        // Identity suffices because each constant is a single instance.
        return other != null && this == other;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // Writes the ordinal that createFromParcel indexes into values().
        out.writeInt(ordinal());
    }

}
