/*
 * Maps three horizontal alignments to their string names and to android.view.Gravity constants,
 * and converts them to and from parcels, JavaScript values and string primitive wrappers. Parcels
 * carry just the ordinal. String input goes through fromString, where both "center" and any
 * unrecognised text give CenterJustified. getCode exposes the Gravity value, and comparisons
 * follow declaration order: Leading, Trailing, CenterJustified.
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

public enum HorizontalAlignment implements Type.Enum<HorizontalAlignment> {

    /**
     * Each constant pairs its string name with a Gravity flag; declaration order is also the
     * parcel ordinal, so reordering changes how stored parcels decode.
     */
    Leading("leading", Gravity.LEFT),
    Trailing("trailing", Gravity.RIGHT),
    CenterJustified("center", Gravity.CENTER_HORIZONTAL),
    ;

    private final String value;
    private final int code;

    public static cynelia.com.occasio.io.types.Creator.Enum<HorizontalAlignment> CREATOR = new cynelia.com.occasio.io.types.Creator.Enum<HorizontalAlignment>() {

        @Override
        public HorizontalAlignment createFromParcel(Parcel in) {
            int ordinal = in.readInt();
            // Ordinal written by writeToParcel; values outside 0 to 2 throw
            // ArrayIndexOutOfBoundsException.
            return HorizontalAlignment.values()[ordinal];
        }

        @Override
        public HorizontalAlignment[] newArray(int size) {
            return new HorizontalAlignment[size];
        }

        @Override
        public HorizontalAlignment with(JavaScriptValue value) {
            return fromString(value.asString());
        }

        @Override
        public HorizontalAlignment withPrimitive(PrimitiveWrapper wrapper) {
            // A non-string wrapper raises IncorrectPrimitiveType, which the catch passes through
            // sneakyThrow so it leaves the method unwrapped.
            try {
                if(wrapper instanceof PrimitiveWrapper.String) {

                    PrimitiveWrapper.String string = (PrimitiveWrapper.String) wrapper;

                    return fromString(string.getValue());
                }
                else {
                    throw new IncorrectPrimitiveType();
                }
            } catch (Throwable thrown) {
                // sneakyThrow never returns; its RuntimeException return type lets this line be
                // written as a throw statement.
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

    };

    HorizontalAlignment(String v, int code) {

        value = v;
        this.code = code;
    }

    private static HorizontalAlignment fromString(String value) {

        // Case-sensitive match: "trailing" gives Trailing, but "Trailing" or "left" falls to the
        // default and gives CenterJustified; a null string throws NullPointerException.
        switch(value) {

            case "leading":
                return Leading;

            case "trailing":
                return Trailing;

            case "center":
                return CenterJustified;

            default:
                return CenterJustified;
        }
    }

    @Override
    public boolean isGreaterThan(HorizontalAlignment other) {
        return compareTo(other) > 0;
    }

    @Override
    public boolean isGreaterThanOrEqualTo(HorizontalAlignment other) {
        return compareTo(other) >= 0;
    }

    @Override
    public boolean isLessThan(HorizontalAlignment other) {
        return compareTo(other) < 0;
    }

    @Override
    public boolean isLessThanOrEqualTo(HorizontalAlignment other) {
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

    public int getCode() {
        return code;
    }

    @Override
    public PrimitiveWrapper.String getPrimitiveWrapper() {
        return new PrimitiveWrapper.String(value);
    }

    @Override
    public boolean isEqualTo(HorizontalAlignment other) {
        // Identity check that returns false for null; unlike the ordering methods it never throws.
        return other != null && this == other;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(ordinal());
    }

}
