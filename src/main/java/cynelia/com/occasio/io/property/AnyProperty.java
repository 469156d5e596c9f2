/*
 * A named value whose read takes an IUpdatables; Property implements it and the appliers read
 * through it.
 */
package cynelia.com.occasio.io.property;

import cynelia.com.occasio.update_notifications.IUpdatables;

public interface AnyProperty<T> {
    T getOptionalValue(IUpdatables updatables);
    String getName();
}
