/*
 * Flattens a sequence of replicated entries into one indexed list. The constructor builds each
 * entry in the given scope and subscribes one shared observer to it. getNumberOfItems sums the
 * entries' visible counts, and viewAtIndex walks the entries, subtracting each one's count until
 * the index falls inside one. Any entry's change re-fires this collection's own update manager, so
 * a reader such as a list adapter only needs to observe this object.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.replications;

import java.util.ArrayList;
import java.util.List;

import cynelia.com.occasio.scream.nodes.UpdatingType;
import cynelia.com.occasio.ui.ObjectConstructor;
import cynelia.com.occasio.ui.presentation.ViewContext;
import cynelia.com.occasio.ui.presentation.interface_objects.replications.creation.ReplicatableObject;
import cynelia.com.occasio.update_notifications.Observer;
import cynelia.com.occasio.update_notifications.UpdateManager;
import cynelia.com.occasio.variables_scope.VariableScope;

/**
 * The visible objects of all entries as one list, in entry order. Its update manager fires when
 * any entry's visible objects change.
 */
public class ReplicatableCollection<P> implements UpdatingType {
    private final UpdateManager mUpdateManager = new UpdateManager();
    private final List<ReplicatableObject<P>> mEntries = new ArrayList<>();
    // Held here because update managers hold their observers weakly.
    private final Observer mEntryObserver = new Observer() {
        @Override
        protected void update() {
            mUpdateManager.notifyUpdate();
        }
    };

    public ReplicatableCollection(VariableScope scope, ReplicatableCollectionProperties<P> properties, ViewContext context) {
        for (ObjectConstructor<? extends ReplicatableObject<P>> entry : properties.getEntries()) {
            // Entries are built once, here, and their order in the properties sets their order in
            // the list.
            ReplicatableObject<P> object = entry.init(scope, context);
            object.getUpdateManager().add(mEntryObserver);
            mEntries.add(object);
        }
    }

    @Override
    public UpdateManager getUpdateManager() {
        return mUpdateManager;
    }

    public int getNumberOfItems() {
        int count = 0;
        for (ReplicatableObject<P> entry : mEntries) {
            count += entry.getVisibleObjects().size();
        }
        return count;
    }

    /**
     * With entries showing 2, 0 and 3 objects, index 3 skips the first (3 - 2 = 1), then skips the
     * empty one, and returns the second object of the third entry.
     */
    public P viewAtIndex(int index) {
        for (ReplicatableObject<P> entry : mEntries) {
            List<P> visible = entry.getVisibleObjects();
            if (index < visible.size()) return visible.get(index);
            index -= visible.size();
        }
        // Reached when the index is at least the total count; the message shows what is left after
        // subtracting every entry's count, not the index asked for.
        throw new IndexOutOfBoundsException("No replicated object at " + index);
    }
}
