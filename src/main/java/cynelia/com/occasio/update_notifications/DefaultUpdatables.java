package cynelia.com.occasio.update_notifications;

import cynelia.com.occasio.scream.nodes.UpdatingType;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * An {@link IUpdatables} that records nothing, for reads that need no updates.
 */
public class DefaultUpdatables implements IUpdatables {
    public static final DefaultUpdatables INSTANCE = new DefaultUpdatables();
    public static final DefaultUpdatables CONSTANT = INSTANCE;

    @Override
    public boolean add(UpdatingType updatable) {
        return false;
    }

    @Override
    public boolean addAll(Collection<? extends UpdatingType> updatables) {
        return false;
    }

    @Override
    public Iterator<UpdatingType> iterator() {
        return Collections.emptyIterator();
    }
}
