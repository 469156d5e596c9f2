/*
 * Maps four display modes to and from their string names, parcel ordinals, JavaScript values and
 * string primitive wrappers. CREATOR rebuilds a constant in one of two ways: from a parcel, where
 * writeToParcel stored only the ordinal, or from a string through fromString, which falls back to
 * Plain. Comparisons follow declaration order, so Plain is lowest and Subtitle highest.
 */
package cynelia.com.occasio.io.types.data.ui;

import android.os.Parcel;

import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.TypeCodes;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;

public enum DisplayMode implements Type.Enum<DisplayMode> {

    /**
     * Declaration order sets both the parcel ordinal and the comparison order, so reordering or
     * inserting constants changes how existing parcels read back.
     */
    Plain("plain"),
    DetailSub("detail_sub"),
    DetailMain("detail_main"),
    Subtitle("subtitle"),
    ;

    /**
     * The lowercase name that createJavaScriptValue and getPrimitiveWrapper write out and that
     * fromString matches.
     */
    private final String value;

    public static cynelia.com.occasio.io.types.Creator.Enum<DisplayMode> CREATOR = new cynelia.com.occasio.io.types.Creator.Enum<DisplayMode>() {

        @Override
        public DisplayMode createFromParcel(Parcel in) {
            // Reads back the ordinal from writeToParcel; an ordinal outside 0 to 3 makes the array
            // index throw ArrayIndexOutOfBoundsException.
            int ordinal = in.readInt();
            return DisplayMode.values()[ordinal];
        }

        @Override
        public DisplayMode[] newArray(int size) {
            return new DisplayMode[size];
        }

        @Override
        public DisplayMode with(JavaScriptValue value) {
            return fromString(value.asString());
        }

        @Override
        public DisplayMode withPrimitive(PrimitiveWrapper wrapper) {
            // Any throwable is rethrown unchanged through sneakyThrow, including the
            // IncorrectPrimitiveType raised for a non-string wrapper.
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

    DisplayMode(String v) {

        value = v;
    }

    private static DisplayMode fromString(String value) {

        // Matching is exact and case-sensitive, so "Subtitle" or an empty string both yield Plain;
        // a null string makes the switch throw NullPointerException.
        switch(value) {
            case "detail_sub":
                return DetailSub;

            case "detail_main":
                return DetailMain;

            case "subtitle":
                return Subtitle;

            default:
                return Plain;
        }
    }

    @Override
    public boolean isGreaterThanOrEqualTo(DisplayMode other) {
        // Uses Enum.compareTo, which throws NullPointerException for a null other.
        return compareTo(other) >= 0;
    }

    @Override
    public boolean isLessThan(DisplayMode other) {
        return compareTo(other) < 0;
    }

    @Override
    public boolean isLessThanOrEqualTo(DisplayMode other) {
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
    public boolean isEqualTo(DisplayMode other) {
        return other != null && this == other;
    }

    @Override
    public boolean isGreaterThan(DisplayMode other) {
        return compareTo(other) > 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(ordinal());
    }

}
