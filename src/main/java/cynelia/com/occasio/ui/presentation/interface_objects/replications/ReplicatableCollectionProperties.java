package cynelia.com.occasio.ui.presentation.interface_objects.replications;

import java.util.ArrayList;
import java.util.List;

import cynelia.com.occasio.ui.ObjectConstructor;
import cynelia.com.occasio.ui.presentation.interface_objects.replications.creation.ReplicatableObject;

/**
 * The entries of a replicated list, in order: each gives one object or one per collection member.
 */
public class ReplicatableCollectionProperties<P> {
    private final List<ObjectConstructor<? extends ReplicatableObject<P>>> entries;

    public ReplicatableCollectionProperties(List<? extends ObjectConstructor<? extends ReplicatableObject<P>>> entries) {
        this.entries = new ArrayList<>(entries);
    }

    List<ObjectConstructor<? extends ReplicatableObject<P>>> getEntries() {
        return entries;
    }
}
