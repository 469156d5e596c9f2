package cynelia.com.occasio.update_notifications;

import cynelia.com.occasio.scream.nodes.UpdatingType;

import java.util.Set;

/**
 * Collects the {@link UpdatingType}s read while a value is resolved; each is kept once.
 */
public interface IUpdatables extends Set<UpdatingType> {
}
