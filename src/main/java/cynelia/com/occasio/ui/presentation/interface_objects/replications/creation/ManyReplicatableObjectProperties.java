/*
 * Describes a replicated entry that repeats one object per collection member. It keeps the
 * variable name, the node that gives the collection and the per-member constructor, and init hands
 * them to a ManyReplicatableObject built in the caller's scope.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.replications.creation;

import cynelia.com.occasio.scream.nodes.Node;
import cynelia.com.occasio.ui.ObjectConstructor;
import cynelia.com.occasio.ui.presentation.ViewContext;
import cynelia.com.occasio.ui.presentation.interface_objects.IObjectProperties;
import cynelia.com.occasio.variables_scope.VariableScope;

/**
 * An object built once per member of the collection that mCollectionNode gives, each in a scope
 * where mVariableName holds that member.
 */
public class ManyReplicatableObjectProperties<P extends IObjectProperties<?>> implements ObjectConstructor<ReplicatableObject<P>> {
    final String mVariableName;
    final Node mCollectionNode;
    /**
     * Builds the properties of each repeated object.
     */
    final ObjectConstructor<P> mObjectConstructor;

    public ManyReplicatableObjectProperties(String variableName, Node collectionNode, ObjectConstructor<P> objectConstructor) {
        mVariableName = variableName;
        mCollectionNode = collectionNode;
        mObjectConstructor = objectConstructor;
    }

    @Override
    public ReplicatableObject<P> init(VariableScope scope, ViewContext context) {
        // Each call builds a separate entry from the same description.
        return new ManyReplicatableObject<>(scope, this, context);
    }
}
