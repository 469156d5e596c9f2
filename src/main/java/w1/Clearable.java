package w1;

/**
 * Something that detaches itself when cleared.
 */
public interface Clearable {
    void clear();
}
