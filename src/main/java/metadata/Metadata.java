package metadata;

/**
 * Metadata about a value's content; the images give none yet.
 */
public interface Metadata {
}
