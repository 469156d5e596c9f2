package cynelia.com.occasio.update_notifications;

import cynelia.com.occasio.scream.nodes.UpdatingType;

import java.util.Collection;

/**
 * Collects the {@link UpdatingType}s read while a value is resolved.
 */
public interface IUpdatables extends Iterable<UpdatingType> {
    boolean add(UpdatingType updatable);

    boolean addAll(Collection<? extends UpdatingType> updatables);
}
