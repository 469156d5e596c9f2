package cynelia.com.occasio.scream.functions;

import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.scream.exceptions.functions.UnexpectedArgumentIndex;
import cynelia.com.occasio.scream.exceptions.functions.UnexpectedArgumentNull;

import java.util.Iterator;

/**
 * The argument values of one call, read by index.
 */
public interface IFunctionArguments extends Iterable<Type.Any> {
    int getArgsCount();

    /** The value at index, or null; throws UnexpectedArgumentIndex past the last argument. */
    <T extends Type.Any> T getOptional(int index);

    /** The value at index; throws UnexpectedArgumentNull when it is null. */
    default <T extends Type.Any> T get(int index) {
        T value = getOptional(index);
        if (value == null) throw new UnexpectedArgumentNull("Argument " + index + " is null");
        return value;
    }

    @Override
    default Iterator<Type.Any> iterator() {
        return new Iterator<Type.Any>() {
            private int index;

            @Override
            public boolean hasNext() {
                return index < getArgsCount();
            }

            @Override
            public Type.Any next() {
                return getOptional(index++);
            }
        };
    }

    static UnexpectedArgumentIndex outOfRange(int index, int count) {
        return new UnexpectedArgumentIndex("Argument " + index + " of " + count);
    }
}
