package cynelia.com.occasio.io.types.exceptions;

/**
 * Unchecked: creators' withPrimitive throws it without declaring it.
 */
public class IncorrectPrimitiveType extends RuntimeException {
    public IncorrectPrimitiveType() {
        super("IncorrectPrimitiveType");
    }

    public IncorrectPrimitiveType(String message) {
        super(message);
    }

    public IncorrectPrimitiveType(Throwable cause) {
        super(cause);
    }
}
