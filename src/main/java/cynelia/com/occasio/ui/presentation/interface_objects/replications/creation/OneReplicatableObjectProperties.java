/*
 * Describes a replicated entry that yields a single object: it holds that object's constructor
 * and, on init, wraps it in a OneReplicatableObject built in the caller's scope and view context.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.replications.creation;

import cynelia.com.occasio.ui.ObjectConstructor;
import cynelia.com.occasio.ui.presentation.ViewContext;
import cynelia.com.occasio.ui.presentation.interface_objects.IObjectProperties;
import cynelia.com.occasio.variables_scope.VariableScope;

/**
 * A single object, listed while it is visible.
 */
public class OneReplicatableObjectProperties<P extends IObjectProperties> implements ObjectConstructor<ReplicatableObject<P>> {
    final ObjectConstructor<P> constructor;

    public OneReplicatableObjectProperties(ObjectConstructor<P> constructor) {
        this.constructor = constructor;
    }

    @Override
    public ReplicatableObject<P> init(VariableScope scope, ViewContext context) {
        // Gives a new entry on each call; this description holds no other state.
        return new OneReplicatableObject<>(scope, this, context);
    }
}
