package cynelia.com.occasio.io.types;

import android.os.Parcelable;

import androidx.annotation.Keep;

import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.update_notifications.IUpdatables;

/**
 * Holds the interfaces of the SDK's value types.
 */
public interface Type {

    /**
     * The recursive bound lets isEqualTo take the implementing type itself instead of any Type.Any.
     */
    interface Any<T extends Any<T>> extends Parcelable {

        /**
         * Determines whether or not two values of this type are equal.
         *
         * @param data The other value to compare with
         * @return Whether or not the two values are equal
         */
        boolean isEqualTo(T data);

        @Keep
        @Override
        public int describeContents();

        /**
         * Creates a {@link JavaScriptValue} representation of the value, for use within the
         * JavaScript engine
         *
         * @return The {@link JavaScriptValue} representation of the value
         */
        public JavaScriptValue createJavaScriptValue();
    }

    /**
     * A value that has a primitive form, as read from the app's JSON.
     */
    interface Data<T extends Data<T, P>, P extends PrimitiveWrapper> extends Any<T> {
        P getPrimitiveWrapper();
    }

    /**
     * A {@link Data} with an order.
     */
    interface Comparable<T extends Comparable<T, P>, P extends PrimitiveWrapper> extends Data<T, P> {
        boolean isGreaterThan(T other);

        boolean isGreaterThanOrEqualTo(T other);

        boolean isLessThan(T other);

        boolean isLessThanOrEqualTo(T other);
    }

    /**
     * A named constant whose primitive form is its name.
     */
    interface Enum<T extends Enum<T>> extends Comparable<T, PrimitiveWrapper.String> {
    }

    /**
     * A value whose members are looked up by name.
     */
    interface Member<T extends Member<T>> extends Any<T> {
        Any<?> subscript(String name, IUpdatables updatables);
    }

    /**
     * An interface which provides Addition, Subtraction, and Multiplication functions to a
     * {@link Type.Data}
     *
     * @param <T> The {@link Type.Data} being Added, Subtracted, or Multiplied
     */
    interface Multipliable<T extends Multipliable<T, P>, P extends PrimitiveWrapper>
            extends Data<T, P> {

        /**
         * Adds a Number to the {@link Type.Data}.
         *
         * @param data The Number to Add to the {@link Type.Data}
         * @return The Addition of the {@link Type.Data} and Number
         */
        public T add(cynelia.com.occasio.io.types.data.individual.Number data);

        /**
         * Subtracts a Number from the {@link Type.Data}.
         *
         * @param data The Number to Subtract from the {@link Type.Data}
         * @return The Subtraction of the {@link Type.Data} and Number
         */
        public T subtract(cynelia.com.occasio.io.types.data.individual.Number data);

        /**
         * Multiplies a Number and the {@link Type.Data}.
         *
         * @param data The Number to Multiply with the {@link Type.Data}
         * @return The result of the Multiplication of the {@link Type.Data} and Number
         */
        public T multiply(cynelia.com.occasio.io.types.data.individual.Number data);

        /**
         * The remainder of dividing the {@link Type.Data} by a Number.
         */
        public T modulo(cynelia.com.occasio.io.types.data.individual.Number data);

    }
}
