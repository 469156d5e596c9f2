/*
 * Enumerates three page indicator placements and converts them to and from parcels, JavaScript
 * values and string primitive wrappers. Parcels carry only the ordinal written by writeToParcel.
 * Strings pass through fromString, where unrecognised text becomes None. Comparison methods rely
 * on declaration order: None, TrailingInside, TrailingOutside.
 */
package cynelia.com.occasio.io.types.data.ui;

import android.os.Parcel;

import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.TypeCodes;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;

public enum  PageIndicatorStyle implements Type.Enum<PageIndicatorStyle> {

    /**
     * Declaration order fixes ordinals 0 to 2 for parcels and for the ordering checks, so new
     * constants must go at the end to keep stored parcels readable.
     */
    None("none"),
    TrailingInside("trailing_inside"),
    TrailingOutside("trailing_outside"),
    ;

    private final String value;

    public static cynelia.com.occasio.io.types.Creator.Enum<PageIndicatorStyle> CREATOR = new cynelia.com.occasio.io.types.Creator.Enum<PageIndicatorStyle>() {

        @Override
        public PageIndicatorStyle createFromParcel(Parcel in) {
            int ordinal = in.readInt();
            // An ordinal outside 0 to 2 throws ArrayIndexOutOfBoundsException.
            return PageIndicatorStyle.values()[ordinal];
        }

        @Override
        public PageIndicatorStyle[] newArray(int size) {
            return new PageIndicatorStyle[size];
        }

        @Override
        public PageIndicatorStyle with(JavaScriptValue value) {
            return fromString(value.asString());
        }

        @Override
        public PageIndicatorStyle withPrimitive(PrimitiveWrapper wrapper) {
            // IncorrectPrimitiveType for a non-string wrapper, and any other throwable, is
            // rethrown as is through sneakyThrow.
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

    PageIndicatorStyle(String v) {

        value = v;
    }

    private static PageIndicatorStyle fromString(String value) {

        // Exact, case-sensitive match: "trailing_inside" gives TrailingInside, while "none",
        // "inside" or "" give None; null throws NullPointerException.
        switch(value) {
            case "trailing_inside":
                return TrailingInside;
            case "trailing_outside":
                return TrailingOutside;

            default:
                return None;
        }
    }

    @Override
    public boolean isGreaterThanOrEqualTo(PageIndicatorStyle other) {
        // TrailingOutside.isGreaterThanOrEqualTo(TrailingInside) is true because 2 >= 1; a null
        // other throws NullPointerException from compareTo.
        return compareTo(other) >= 0;
    }

    @Override
    public boolean isLessThan(PageIndicatorStyle other) {
        return compareTo(other) < 0;
    }

    @Override
    public boolean isLessThanOrEqualTo(PageIndicatorStyle other) {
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
    public boolean isEqualTo(PageIndicatorStyle other) {
        // Returns false for null rather than throwing; identity comparison works because each
        // constant is a single instance.
        return other != null && this == other;
    }

    @Override
    public boolean isGreaterThan(PageIndicatorStyle other) {
        return compareTo(other) > 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // The string name is not written, so the parcel depends entirely on constant order.
        out.writeInt(ordinal());
    }

}
