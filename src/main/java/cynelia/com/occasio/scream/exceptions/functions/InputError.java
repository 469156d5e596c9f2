package cynelia.com.occasio.scream.exceptions.functions;

/**
 * Unchecked: script functions throw it from execute, and FunctionNode turns it into a null value.
 */
public class InputError extends RuntimeException {
    public InputError(String message) {
        super(message);
    }
}
