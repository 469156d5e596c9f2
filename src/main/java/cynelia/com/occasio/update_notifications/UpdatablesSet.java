/*
 * Hash set gathering the updatables a computation read, without duplicates.
 */
package cynelia.com.occasio.update_notifications;

import cynelia.com.occasio.scream.nodes.UpdatingType;

import java.util.HashSet;

public class UpdatablesSet extends HashSet<UpdatingType> implements IUpdatables {}
