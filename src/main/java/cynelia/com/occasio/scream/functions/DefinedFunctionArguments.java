/*
 * Serves arguments from the array given at construction. A varargs call passing an existing array
 * keeps that same array rather than a copy.
 */
package cynelia.com.occasio.scream.functions;

import cynelia.com.occasio.io.types.Type;

/**
 * Arguments given as values.
 */
public class DefinedFunctionArguments implements IFunctionArguments {
    private final Type.Any[] values;

    public DefinedFunctionArguments(Type.Any... values) {
        this.values = values;
    }

    @Override
    public int getArgsCount() {
        return values.length;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Type.Any> T getOptional(int index) {
        // With three values, index 3 throws UnexpectedArgumentIndex("Argument 3 of 3"). A null
        // element inside the range is returned as null, for get to reject.
        if (index < 0 || index >= values.length) throw IFunctionArguments.outOfRange(index, values.length);
        // The cast is unchecked, so a wrong T fails only where the caller uses the value.
        return (T) (values[index]);
    }
}
