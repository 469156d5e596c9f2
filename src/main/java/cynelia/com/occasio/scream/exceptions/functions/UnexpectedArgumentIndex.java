package cynelia.com.occasio.scream.exceptions.functions;

/**
 * Unchecked: script functions throw it from execute, and FunctionNode turns it into a null value.
 */
public class UnexpectedArgumentIndex extends RuntimeException {
    public UnexpectedArgumentIndex(String message) {
        super(message);
    }
}
