package cynelia.com.occasio.scream.schema.collections;

import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.update_notifications.IUpdatables;

/**
 * A list value of expressions; staticValues gives its members as they are now, and records the
 * collection as a source of updates where it can change.
 */
public interface Collection<This extends Collection<This, AnyType>, AnyType extends Type.Any<AnyType>> extends Type.Any<This> {
    StaticCollection<?, AnyType> staticValues(IUpdatables updatables);
}
