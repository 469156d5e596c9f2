package cynelia.com.occasio.io.types;

import android.os.Parcelable;

import cynelia.com.occasio.io.types.data.individual.Enumeration;
import cynelia.com.occasio.io.types.exceptions.CorruptPrimitive;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.variables_scope.VariableScope;

import java.util.HashMap;

/**
 * A {@link Parcelable.Creator} for the SDK's types, together with the helpers used to create and
 * cast them.
 *
 * @param <T> The type being created
 */
public interface Creator<T> extends Parcelable.Creator<T> {
    /**
     * Thrown when a type name has no registered {@link Creator}
     */
    class TypeError extends Exception {
        public TypeError(String name) {
            super("invalidName: " + name);
        }
    }

    /**
     * Thrown when a value can't be used as a {@link PrimitiveWrapper}. Unchecked, so callers
     * catch it by name around the methods that rethrow it undeclared.
     */
    class InvalidPrimitive extends RuntimeException {
        public InvalidPrimitive() {
            super("InvalidPrimitive");
        }

        public InvalidPrimitive(Throwable cause) {
            super(cause);
        }
    }

    /**
     * A {@link PrimitiveCastable} that caches the values it creates for each {@link PrimitiveWrapper}
     *
     * @param <T> The type created from a {@link PrimitiveWrapper}
     */
    abstract class CachedCreator<T> implements Creator.PrimitiveCastable<T> {
        /**
         * Entries are keyed by the wrapper's equals and hashCode and are never removed, so each
         * distinct primitive keeps its created value for the life of this creator. The map is not
         * synchronized.
         */
        private final HashMap<PrimitiveWrapper, T> cache = new HashMap<>();

        /**
         * Construct the object from the {@link PrimitiveWrapper}.
         *
         * @param primitive The {@link PrimitiveWrapper} to construct the {@link T} from.
         * @return The {@link T} created from the {@link PrimitiveWrapper}
         */
        public abstract T create(PrimitiveWrapper primitive);

        /**
         * Returns the cached value for the {@link PrimitiveWrapper}, creating it on first use.
         *
         * @param primitive The {@link PrimitiveWrapper} to construct the {@link T} from.
         * @return The {@link T} created from the {@link PrimitiveWrapper}
         */
        @Override
        public final T withPrimitive(PrimitiveWrapper primitive) {
            // containsKey is checked rather than testing get for null, so a create call that
            // returned null is cached and not repeated.
            if (cache.containsKey(primitive)) {
                return cache.get(primitive);
            }

            // Number keys compare their boxed values, so Integer 1 and Double 1.0 are separate
            // entries and each calls create.
            T result = create(primitive);

            cache.put(primitive, result);

            return result;
        }

        @Override
        @SuppressWarnings("unchecked")
        public T cast(
                Type.Any data,
                VariableScope scope,
                IUpdatables updatables
        ) {
            // passThrough returns data unchanged, and the cast is unchecked. A value of the wrong
            // type fails only where the result is used.
            return (T) CastHelper.passThrough(this, data, scope, updatables);
        }
    }

    /**
     * A {@link Castable} that can also be created from a {@link PrimitiveWrapper}.
     *
     * @param <T> The type that is generated when {@link PrimitiveCastable#withPrimitive(PrimitiveWrapper)} is called
     */
    interface PrimitiveCastable<T> extends Castable<T> {
        T withPrimitive(PrimitiveWrapper primitive);
    }

    /**
     * Something that can be cast from a {@link Type.Any}.
     *
     * @param <T> The type that is generated when {@link Castable#cast(Type.Any, VariableScope, IUpdatables)} is called
     */
    interface Castable<T> {
        /**
         * Cast from a generic {@link Type.Any}.
         *
         * @param data The {@link Type.Any} to cast from
         * @param scope The {@link VariableScope} to use during the cast
         * @param updatables The {@link IUpdatables} to use during the cast
         * @return The {@link T}, cast from the {@link Type.Any}
         * {@code data}
         */
        T cast(Type.Any data, VariableScope scope, IUpdatables updatables);
    }

    /**
     * A {@link Creator} that can also construct its type from a {@link JavaScriptValue}.
     *
     * @param <T> The type that is generated when
     *            {@link Any#withJavaScriptValue(JavaScriptValue)} is called.
     */
    abstract class Any<T extends Type.Any> implements Creator<T> {
        /**
         * Constructs the class from the {@link JavaScriptValue}.
         *
         * @param value The {@link JavaScriptValue} to construct from
         * @return The constructed class from the {@link JavaScriptValue}
         * @throws InvalidPrimitive if {@code value} is invalid
         */
        protected abstract T with(JavaScriptValue value) throws InvalidPrimitive;

        public final T withJavaScriptValue(JavaScriptValue value) {
            try {
                // A null value is reported as InvalidPrimitive, so callers see one failure type
                // for both null and invalid values.
                if (value == null) throw new InvalidPrimitive();
                return with(value);
            } catch (InvalidPrimitive e) {
                throw sneakyThrow(e);
            }
        }

        /**
         * Rethrows a checked exception without declaring it
         */
        @SuppressWarnings("unchecked")
        private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
            // The cast to E is erased, so the original exception is thrown unchanged. The return
            // type only lets callers write "throw sneakyThrow(e)".
            throw (E) thrown;
        }
    }

    /**
     * A {@link Creator} for a {@link Type.Data}. It is also a {@link PrimitiveCastable}, which means
     * that it can also be created from a {@link PrimitiveWrapper}.
     *
     * @param <T> The type that is generated when {@link Data#cast(Type.Any, VariableScope, IUpdatables)} or
     *            {@link Any#withJavaScriptValue(JavaScriptValue)} are called
     */
    abstract class Data<T extends Type.Data> extends Creator.Any<T> implements Creator.PrimitiveCastable {
        /**
         * Data implements the raw PrimitiveCastable, so cast returns Object and hands data back
         * unchanged.
         */
        @Override
        public Object cast(Type.Any data, VariableScope scope, IUpdatables updatables) {
            return CastHelper.passThrough(this, data, scope, updatables);
        }
    }

    /**
     * A {@link Data} creator for {@link Type.Enum} types, which recreates an {@link Enumeration}
     * from its {@link PrimitiveWrapper} when casting.
     *
     * @param <T> The type of enum being created.
     */
    abstract class Enum<T extends Type.Enum<T> & Type.Data<T, PrimitiveWrapper.String>> extends Creator.Data<T> {

        @Override
        @SuppressWarnings("unchecked")
        public T cast(Type.Any data, VariableScope scope, IUpdatables updatables) {
            // Only an Enumeration is rebuilt. Any other value, including null, is returned as it
            // was given.
            if (!(data instanceof Enumeration)) return (T) data;
            try {
                PrimitiveWrapper primitive = ((Enumeration) data).getPrimitiveWrapper();
                // The enum is rebuilt through the subclass's withPrimitive from the stored
                // primitive.
                return (T) withPrimitive(primitive);
            } catch (IncorrectPrimitiveType | CorruptPrimitive e) {
                // the value is returned unchanged when it can't be recreated
                return (T) data;
            }
        }
    }
}
