/*
 * Lists two source kinds and converts them between parcels, JavaScript values and string wrappers.
 * Parcels carry the ordinal, which is decoded by indexing values(). JavaScript values and wrappers
 * carry the lowercase wire name, which fromString decodes with Url as the fallback.
 */
package cynelia.com.occasio.io.types.data.ui;

import android.os.Parcel;

import cynelia.com.occasio.io.types.Creator;
import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.TypeCodes;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;
import lombok.SneakyThrows;

public enum SourceType implements Type.Enum<SourceType> {
    Url ("url"),
    Website ("website");

    @Override public boolean isEqualTo(SourceType rhs) {
        return rhs != null && this == rhs;
    }

    /**
     * Declaration order gives Url < Website; a null rhs makes compareTo throw
     * NullPointerException, while isEqualTo returns false.
     */
    @Override public boolean isGreaterThan(SourceType rhs) {
        return compareTo(rhs) > 0;
    }

    @Override public boolean isGreaterThanOrEqualTo(SourceType rhs) {
        return compareTo(rhs) >= 0;
    }

    @Override public boolean isLessThan(SourceType rhs) {
        return compareTo(rhs) < 0;
    }

    @Override public boolean isLessThanOrEqualTo(SourceType rhs) {
        return compareTo(rhs) <= 0;
    }

    @Override public JavaScriptValue createJavaScriptValue() {
        return JavaScriptValueFactory.create(wireName);
    }

    @Override public PrimitiveWrapper.String getPrimitiveWrapper() {
        return new PrimitiveWrapper.String(wireName);
    }

    /**
     * Lowercase name written to JavaScript values and string wrappers and matched exactly by
     * fromString.
     */
    private final String wireName;

    SourceType(String wireName) {
        this.wireName = wireName;
    }

    @Override
    public int describeContents() {
        return TypeCodes.typeCode(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ordinal alone is written, so swapping Url and Website would make existing parcels
        // decode to the other kind.
        dest.writeInt(this.ordinal());
    }

    public static cynelia.com.occasio.io.types.Creator.Enum<SourceType> CREATOR = new cynelia.com.occasio.io.types.Creator.Enum<SourceType>() {
        @Override
        public SourceType createFromParcel(Parcel source) {
            // Any int other than 0 or 1 throws ArrayIndexOutOfBoundsException.
            return values()[source.readInt()];
        }

        @Override
        public SourceType[] newArray(int size) {
            return new SourceType[size];
        }

        @Override
        public SourceType with(JavaScriptValue javaScriptValue) {
            return SourceType.fromString(javaScriptValue.asString());
        }

        // Wrappers that are not PrimitiveWrapper.String throw IncorrectPrimitiveType, which
        // SneakyThrows propagates without it being declared.
        @Override
        @SneakyThrows
        public SourceType withPrimitive(PrimitiveWrapper primitiveWrapper) {
            if(primitiveWrapper instanceof PrimitiveWrapper.String) {
                String wireName = ((PrimitiveWrapper.String) primitiveWrapper).getValue();
                return fromString(wireName);
            } else {
                throw new IncorrectPrimitiveType();
            }
        }
    };

    /**
     * Only an exact "website" gives Website; every other non-null string, such as "Website" or "",
     * gives Url, and a null name throws NullPointerException.
     */
    private static SourceType fromString(String wireName) {
        switch(wireName) {
            case "website":
                return Website;
            case "url":
            default:
                return Url;
        }
    }
}
