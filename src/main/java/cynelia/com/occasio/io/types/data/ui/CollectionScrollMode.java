/*
 * Lists the scroll behaviours of a collection and converts them between JavaScript strings,
 * primitive wrappers and parcels. parse falls back to Continuous for unknown names. Parcels store
 * the ordinal, so adding or reordering constants changes how stored parcels decode. Ordering
 * comparisons use declaration order.
 */
package cynelia.com.occasio.io.types.data.ui;

import android.os.Parcel;

import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.TypeCodes;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;

import lombok.SneakyThrows;

public enum CollectionScrollMode implements Type.Enum<CollectionScrollMode> {

    Continuous ("continuous"),
    SinglePage ("single_page"),
    MultiPage ("multi_page"),
    Disabled ("disabled"),

    ;


    /**
     * The names use underscores, so "singlePage" or "single-page" are unknown and yield
     * Continuous.
     */
    private static CollectionScrollMode parse(String raw) {
        switch (raw) {

            case "continuous" :     return Continuous;
            case "single_page" :    return SinglePage;
            case "multi_page" :     return MultiPage;
            case "disabled" :       return Disabled;

        }
        return Continuous;
    }

    public static cynelia.com.occasio.io.types.Creator.Enum<CollectionScrollMode> CREATOR = new cynelia.com.occasio.io.types.Creator.Enum<CollectionScrollMode>() {

        @Override
        public CollectionScrollMode createFromParcel(Parcel value) {
            // Expects an ordinal from writeToParcel in 0..3; other ints throw
            // ArrayIndexOutOfBoundsException.
            return CollectionScrollMode.values()[value.readInt()];
        }

        @Override
        public CollectionScrollMode[] newArray(int size) {
            return new CollectionScrollMode[size];
        }

        @Override
        public CollectionScrollMode with(JavaScriptValue jsValue) {
            return parse(jsValue.asString());
        }

        @Override
        @SneakyThrows
        public CollectionScrollMode withPrimitive(PrimitiveWrapper value) {
            // Non-string wrappers throw IncorrectPrimitiveType.
            if (value instanceof PrimitiveWrapper.String) {
                return parse(((PrimitiveWrapper.String) value).getValue());

            } else { throw new IncorrectPrimitiveType(); }
        }
    };

    private final String rawValue;

    CollectionScrollMode(String jsName) {
        this.rawValue = jsName;
    };

    @Override
    public boolean isEqualTo(CollectionScrollMode value) {
        // Null gives false; otherwise identity, since each constant is a single instance.
        return value != null && this == value;
    }

    @Override
    public boolean isGreaterThan(CollectionScrollMode value) {
        // By declaration order, Disabled.isGreaterThan(MultiPage) is true (3 > 2). A null argument
        // throws NullPointerException.
        return compareTo(value) > 0;
    }

    @Override
    public boolean isGreaterThanOrEqualTo(CollectionScrollMode value) {
        return compareTo(value) >= 0;
    }

    @Override
    public boolean isLessThan(CollectionScrollMode value) {
        return compareTo(value) < 0;
    }

    @Override
    public boolean isLessThanOrEqualTo(CollectionScrollMode value) {
        return compareTo(value) <= 0;
    }

    @Override
    public JavaScriptValue createJavaScriptValue() {
        // Sends rawValue, such as "single_page", not the constant name.
        return JavaScriptValueFactory.create(rawValue);
    }

    @Override
    public int describeContents() {
        return TypeCodes.typeCode(this);
    }

    @Override
    public PrimitiveWrapper.String getPrimitiveWrapper() {
        return new PrimitiveWrapper.String(rawValue);
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // Writes the ordinal, matching createFromParcel.
        dest.writeInt(ordinal());
    }
}
