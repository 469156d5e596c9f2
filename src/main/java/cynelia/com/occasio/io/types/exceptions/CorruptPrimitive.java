package cynelia.com.occasio.io.types.exceptions;

/**
 * Unchecked: creators' withPrimitive throws it without declaring it.
 */
public class CorruptPrimitive extends RuntimeException {
    public CorruptPrimitive() {
        super("CorruptPrimitive");
    }

    public CorruptPrimitive(String message) {
        super(message);
    }

    public CorruptPrimitive(Throwable cause) {
        super(cause);
    }
}
