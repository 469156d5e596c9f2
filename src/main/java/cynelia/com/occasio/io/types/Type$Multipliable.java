package cynelia.com.occasio.io.types;

/**
 * An interface which provides Addition, Subtraction, and Multiplication functions to a
 * {@link Type$Data}
 *
 * @param <T> The {@link Type$Data} being Added, Subtracted, or Multiplied
 */
public interface Type$Multipliable<T extends Type$Multipliable<T, P>, P extends PrimitiveWrapper>
        extends Type$Data<T, P> {

    /**
     * Adds a Number to the {@link Type$Data}.
     *
     * @param data The Number to Add to the {@link Type$Data}
     * @return The Addition of the {@link Type$Data} and Number
     */
    public T add(cynelia.com.occasio.io.types.data.individual.Number data);

    /**
     * Subtracts a Number from the {@link Type$Data}.
     *
     * @param data The Number to Subtract from the {@link Type$Data}
     * @return The Subtraction of the {@link Type$Data} and Number
     */
    public T subtract(cynelia.com.occasio.io.types.data.individual.Number data);

    /**
     * Multiplies a Number and the {@link Type$Data}.
     *
     * @param data The Number to Multiply with the {@link Type$Data}
     * @return The result of the Multiplication of the {@link Type$Data} and Number
     */
    public T multiply(cynelia.com.occasio.io.types.data.individual.Number data);

}
