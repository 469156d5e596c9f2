/*
 * Declares something that reports a label and can be reset.
 */
package cynelia.com.occasio.io.types;

public interface Named {
    public String getLabel();
    void reset();
}
