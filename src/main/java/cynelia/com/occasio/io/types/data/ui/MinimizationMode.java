/*
 * Represents a zoom-in or zoom-out minimization mode and converts it to and from parcels,
 * JavaScript values and string primitive wrappers. writeToParcel stores the ordinal that
 * createFromParcel uses to index back into values(). String input is resolved by fromString, which
 * defaults to ZoomIn. Comparisons follow declaration order, so ZoomIn is less than ZoomOut.
 */
package cynelia.com.occasio.io.types.data.ui;

import android.os.Parcel;

import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.TypeCodes;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;

public enum  MinimizationMode implements Type.Enum<MinimizationMode> {

    /**
     * ZoomIn is ordinal 0 and ZoomOut ordinal 1 in parcels; swapping them would swap what stored
     * parcels decode to.
     */
    ZoomIn("zoom_in"),
    ZoomOut("zoom_out"),
    ;

    private final String value;

    public static cynelia.com.occasio.io.types.Creator.Enum<MinimizationMode> CREATOR = new cynelia.com.occasio.io.types.Creator.Enum<MinimizationMode>() {

        @Override
        public MinimizationMode createFromParcel(Parcel in) {
            int ordinal = in.readInt();
            // Ordinals other than 0 or 1 throw ArrayIndexOutOfBoundsException.
            return MinimizationMode.values()[ordinal];
        }

        @Override
        public MinimizationMode[] newArray(int size) {
            return new MinimizationMode[size];
        }

        @Override
        public MinimizationMode with(JavaScriptValue value) {
            // Uses the same string mapping as withPrimitive, so "zoom_out" yields ZoomOut and any
            // other text yields ZoomIn.
            return fromString(value.asString());
        }

        @Override
        public MinimizationMode withPrimitive(PrimitiveWrapper wrapper) {
            try {
                if(wrapper instanceof PrimitiveWrapper.String) {

                    PrimitiveWrapper.String string = (PrimitiveWrapper.String) wrapper;

                    return fromString(string.getValue());
                }
                else {
                    throw new IncorrectPrimitiveType();
                }
            } catch (Throwable thrown) {
                // Rethrows the caught throwable itself, unwrapped, whether it is
                // IncorrectPrimitiveType or something raised inside fromString.
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

    };

    MinimizationMode(String v) {

        value = v;
    }

    private static MinimizationMode fromString(String value) {

        // Case-sensitive: "zoom_out" gives ZoomOut, but "zoom_in", "ZOOM_OUT" or "" give ZoomIn; a
        // null string throws NullPointerException.
        switch(value) {
            case "zoom_out":
                return ZoomOut;

            default:
                return ZoomIn;
        }
    }

    @Override
    public boolean isGreaterThanOrEqualTo(MinimizationMode other) {
        // compareTo throws NullPointerException when other is null.
        return compareTo(other) >= 0;
    }

    @Override
    public boolean isLessThan(MinimizationMode other) {
        return compareTo(other) < 0;
    }

    @Override
    public boolean isLessThanOrEqualTo(MinimizationMode other) {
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
    public boolean isEqualTo(MinimizationMode other) {
        // Returns false for null instead of throwing; identity is enough since each constant
        // exists once.
        return other != null && this == other;
    }

    @Override
    public boolean isGreaterThan(MinimizationMode other) {
        return compareTo(other) > 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(ordinal());
    }

}
