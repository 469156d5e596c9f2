package cynelia.com.occasio.ui.presentation.interface_objects.replications.creation;

import java.util.List;

import cynelia.com.occasio.scream.nodes.UpdatingType;

/**
 * One entry of a replicated list: one object, or one per member of a collection. Its update
 * manager fires when the visible objects change.
 */
public interface ReplicatableObject<P> extends UpdatingType {
    List<P> getVisibleObjects();

    /**
     * Points a reused object at the item at index i.
     */
    void initViewHolderAtIndex(P viewHolder, int i);

    /**
     * A new object of the kind this entry builds.
     */
    P viewHolderForType();
}
