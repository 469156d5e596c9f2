package cynelia.com.occasio.utils;

/**
 * A factory of one kind of object.
 */
public interface Constructible<O> {
    O construct();
}
