package cynelia.com.occasio.scream.exceptions.nodes;

/**
 * Thrown when an expression's JSON names no known node type, or can't be read as one.
 */
public class UnknownNodeType extends Exception {
    public UnknownNodeType(String message) {
        super(message);
    }

    public UnknownNodeType(String message, Throwable cause) {
        super(message, cause);
    }
}
