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
 * The visible objects of all its entries, one after another. Its update manager fires when any
 * entry's visible objects change.
 */
public class ReplicatableCollection<P> implements UpdatingType {
    private final UpdateManager mUpdateManager = new UpdateManager();
    private final List<ReplicatableObject<P>> mObjects = new ArrayList<>();
    // Held here because update managers keep their observers weakly.
    private final Observer mObserver = new Observer() {
        @Override
        protected void update() {
            mUpdateManager.notifyUpdate();
        }
    };

    public ReplicatableCollection(VariableScope scope, ReplicatableCollectionProperties<P> properties, ViewContext context) {
        for (ObjectConstructor<? extends ReplicatableObject<P>> child : properties.children) {
            ReplicatableObject<P> object = child.init(scope, context);
            object.getUpdateManager().add(mObserver);
            mObjects.add(object);
        }
    }

    public int getNumberOfItems() {
        int count = 0;
        for (ReplicatableObject<P> object : mObjects) {
            count += object.getVisibleObjects().size();
        }
        return count;
    }

    /**
     * The visible object at index i of the whole list; i must be below getNumberOfItems().
     */
    public P viewAtIndex(int i) {
        for (ReplicatableObject<P> object : mObjects) {
            List<P> visible = object.getVisibleObjects();
            if (i < visible.size()) return visible.get(i);
            i -= visible.size();
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public UpdateManager getUpdateManager() {
        return mUpdateManager;
    }
}
