package cynelia.com.occasio.io.types;

import android.os.Parcel;
import android.os.Parcelable;

import cynelia.com.occasio.io.types.data.individual.Bool;
import cynelia.com.occasio.io.types.data.individual.Text;
import cynelia.com.occasio.io.types.Creator.InvalidPrimitive;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;

import java.util.Objects;

/**
 * Wraps around a Java primitive. It is used to wrap around {@link java.lang.String Strings},
 * {@link java.lang.Boolean Booleans} and {@link java.lang.Number Numbers}, or nothing in the case
 * of {@link Void}. NOTE: this is a {@link Parcelable}; numbers are parcelled as doubles.
 *
 * @param <JavaPrimitive> The Java type of this primitive
 */
public abstract class PrimitiveWrapper<JavaPrimitive> implements Parcelable {
    private final JavaPrimitive value;

    /**
     * Constructor to create a {@link PrimitiveWrapper} around the given value
     */
    private PrimitiveWrapper(JavaPrimitive value) {
        // Only Void passes null on purpose. The String constructor does not reject a null string.
        this.value = value;
    }

    public final JavaPrimitive getValue() {
        return value;
    }

    /**
     * Creates a {@link PrimitiveWrapper} from a {@link JavaScriptValue}
     *
     * @param value The {@link JavaScriptValue} to create the {@link PrimitiveWrapper} from
     * @return A {@link PrimitiveWrapper} that represents {@link JavaScriptValue JavaScriptValues'}
     * value
     * @throws InvalidPrimitive if the {@link JavaScriptValue} is not a string, number or boolean
     */
    public static PrimitiveWrapper fromJavaScriptValue(JavaScriptValue value) throws InvalidPrimitive {
        // Anything that is not a boolean, number or string throws InvalidPrimitive. The value must
        // not be null, because isBoolean is called on it directly.
        if (value.isBoolean()) return new Boolean(value.asBoolean());
        if (value.isNumber()) return new Number(value.asNumber());
        if (value.isString()) return new String(value.asString());
        throw new InvalidPrimitive();
    }

    /**
     * Creates a {@link PrimitiveWrapper} from a given {@link Object}.
     *
     * @param object The {@link Object} to create the {@link PrimitiveWrapper} from
     * @return The {@link PrimitiveWrapper} created from the given {@link Object}
     * @throws InvalidPrimitive If the {@link Object} isn't a {@link java.lang.String},
     * {@link java.lang.Number} or {@link java.lang.Boolean}
     */
    public static PrimitiveWrapper fromObject(Object object) {
        try {
            // A null object matches none of the three checks and ends in InvalidPrimitive.
            if (java.lang.String.class.isInstance(object)) return new String((java.lang.String) object);
            if (java.lang.Number.class.isInstance(object)) return new Number((java.lang.Number) object);
            if (java.lang.Boolean.class.isInstance(object)) return new Boolean((java.lang.Boolean) object);

            throw new InvalidPrimitive();
        } catch (InvalidPrimitive e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Checks if an object can be wrapped in a {@link PrimitiveWrapper}, that is whether it is a
     * {@link java.lang.String}, {@link java.lang.Number} or {@link java.lang.Boolean}
     *
     * @return Whether or not the object can be wrapped
     */
    public static boolean isPrimitive(Object object) {
        // A null object returns false, so values that pass this check are also accepted by
        // fromObject.
        return
                java.lang.String.class.isInstance(object) ||
                java.lang.Number.class.isInstance(object) ||
                java.lang.Boolean.class.isInstance(object);
    }

    /**
     * Returns a {@link Type.Data} representing the same value as the {@link PrimitiveWrapper}
     * @return a {@link Type.Data} representing the same value as the {@link PrimitiveWrapper}
     */
    public abstract Type.Data toDataType();

    /**
     * Creates a {@link JavaScriptValue} representation of the {@link PrimitiveWrapper Java primitive}
     *
     * @return A {@link JavaScriptValue} representing the {@link PrimitiveWrapper}
     * {@link PrimitiveWrapper#value Java primitive}
     */
    public abstract JavaScriptValue toJavaScriptValue();

    @Override
    public int hashCode() {
        // The hash uses only the value, so a String and a Number wrapper can share a hash. The
        // equals methods keep them apart by class.
        return Objects.hash(value);
    }

    /**
     * Rethrows a checked exception without declaring it
     */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }

    /**
     * {@link Parcel Parcelable} implementation of a {@link java.lang.String} {@link PrimitiveWrapper}.
     */
    public static class String extends PrimitiveWrapper<java.lang.String> {
        /**
         * Constructor to create the {@link String} {@link PrimitiveWrapper}
         */
        public String(java.lang.String value) {
            super(value);
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so the flags are always 0.
            return 0;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            return o instanceof String &&
                    Objects.equals(getValue(), ((String) o).getValue());
        }

        @Override
        public Type.Data toDataType() {
            return new Text(getValue());
        }

        @Override
        public JavaScriptValue toJavaScriptValue() {
            return JavaScriptValueFactory.create(getValue());
        }

        /**
         * {@link Parcelable.Creator Parcelable.Creator} implementation for the {@link String PrimitiveWrapper}
         */
        public static final Parcelable.Creator<String> CREATOR = new Parcelable.Creator<String>() {
            @Override
            public String createFromParcel(Parcel source) {
                return new String(source.readString());
            }

            @Override
            public String[] newArray(int size) {
                return new String[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(getValue());
        }
    }

    /**
     * {@link Parcel Parcelable} implementation of a {@link java.lang.Number} {@link PrimitiveWrapper}.
     */
    public static class Number extends PrimitiveWrapper<java.lang.Number> {
        /**
         * Constructor to create the {@link Number} {@link PrimitiveWrapper}
         */
        public Number(java.lang.Number value) {
            super(value);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Objects.equals on boxed numbers also compares their classes, so Integer 3 and Double
            // 3.0 are not equal.
            return o instanceof Number &&
                    Objects.equals(this.getValue(), ((Number) o).getValue());
        }

        @Override
        public Type.Data toDataType() {
            return new cynelia.com.occasio.io.types.data.individual.Number(getValue());
        }

        @Override
        public JavaScriptValue toJavaScriptValue() {
            return JavaScriptValueFactory.create(getValue());
        }

        /**
         * {@link Parcelable.Creator Parcelable.Creator} implementation for the {@link Number PrimitiveWrapper}
         */
        public static final Parcelable.Creator<Number> CREATOR = new Parcelable.Creator<Number>() {
            @Override
            public Number createFromParcel(Parcel source) {
                // Every number comes back as a Double. An Integer 3 is restored as 3.0 and no
                // longer equals its original wrapper. Longs above 2^53 lose precision.
                double value = source.readDouble();
                return new Number(value);
            }

            @Override
            public Number[] newArray(int size) {
                return new Number[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This must stay in step with createFromParcel, which reads exactly one double.
            dest.writeDouble(getValue().doubleValue());
        }
    }

    /**
     * A {@link PrimitiveWrapper} that wraps around a java boolean primitive
     */
    public static class Boolean extends PrimitiveWrapper<java.lang.Boolean> {
        /**
         * Constructor to create the {@link Boolean} {@link PrimitiveWrapper}
         */
        public Boolean(boolean value) {
            super(value);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            return o instanceof Boolean &&
                    Objects.equals(this.getValue(), ((Boolean) o).getValue());
        }

        @Override
        public Type.Data toDataType() {
            return new Bool(getValue().booleanValue());
        }

        @Override
        public JavaScriptValue toJavaScriptValue() {
            return JavaScriptValueFactory.create(getValue().booleanValue());
        }

        /**
         * {@link Parcelable.Creator Parcelable.Creator} implementation for the {@link Boolean PrimitiveWrapper}
         */
        public static Parcelable.Creator<Boolean> CREATOR = new Parcelable.Creator<Boolean>() {
            @Override
            public Boolean createFromParcel(Parcel source) {
                // Any nonzero byte reads as true, matching the 1 or 0 written in writeToParcel.
                return new Boolean(source.readByte() != 0);
            }

            @Override
            public Boolean[] newArray(int size) {
                return new Boolean[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (getValue().booleanValue() ? 1 : 0));
        }
    }

    /**
     * {@link Parcel Parcelable} implementation of a void {@link PrimitiveWrapper}.
     */
    public static class Void extends PrimitiveWrapper<java.lang.Void> {
        /**
         * Constructor to create the {@link Void} {@link PrimitiveWrapper}
         */
        public Void() {
            // Every Void holds null, so all Void instances are equal and share one hash.
            super(null);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            return o instanceof Void &&
                    Objects.equals(getValue(), ((Void) o).getValue());
        }

        @Override
        public Type.Data toDataType() {
            // Returns null, so callers that convert a Void must handle a null result.
            return null;
        }

        @Override
        public JavaScriptValue toJavaScriptValue() {
            // Returns null, not a JavaScript value, for the same reason.
            return null;
        }

        /**
         * {@link Parcelable.Creator Parcelable.Creator} implementation for the {@link Void PrimitiveWrapper}
         */
        public static final Parcelable.Creator<Void> CREATOR = new Parcelable.Creator<Void>() {
            @Override
            public Void createFromParcel(Parcel source) {
                return new Void();
            }

            @Override
            public Void[] newArray(int size) {
                return new Void[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {}
    }
}
