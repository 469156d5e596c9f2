package cynelia.com.occasio.scream.schema.collections;

/**
 * A collection whose members the user reorders.
 */
public interface UserEditableCollection {
    void move(int fromIndex, int toIndex);
}
