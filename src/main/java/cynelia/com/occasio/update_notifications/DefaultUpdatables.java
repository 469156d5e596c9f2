package cynelia.com.occasio.update_notifications;

import cynelia.com.occasio.scream.nodes.UpdatingType;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;

/**
 * An {@link IUpdatables} that records nothing, for reads that need no updates.
 */
public class DefaultUpdatables extends AbstractSet<UpdatingType> implements IUpdatables {
    public static final DefaultUpdatables INSTANCE = new DefaultUpdatables();
    public static final DefaultUpdatables CONSTANT = INSTANCE;

    @Override
    public boolean add(UpdatingType updatable) {
        return false;
    }

    @Override
    public Iterator<UpdatingType> iterator() {
        return Collections.emptyIterator();
    }

    @Override
    public int size() {
        return 0;
    }
}
