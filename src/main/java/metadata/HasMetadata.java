package metadata;

/**
 * A value that may carry metadata about its content.
 */
public interface HasMetadata {
    Metadata getMetadata();
}
