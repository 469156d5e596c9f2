package cynelia.com.occasio.ui.presentation.interface_objects.replications;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cynelia.com.occasio.logging.Logger;
import cynelia.com.occasio.scream.nodes.Node;
import cynelia.com.occasio.scream.nodes.NodeParser;
import cynelia.com.occasio.ui.ObjectConstructor;
import cynelia.com.occasio.ui.presentation.interface_objects.IObjectProperties;
import cynelia.com.occasio.ui.presentation.interface_objects.replications.creation.ManyReplicatableObjectProperties;
import cynelia.com.occasio.ui.presentation.interface_objects.replications.creation.OneReplicatableObjectProperties;
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition;
import cynelia.com.occasio.ui.presentation.ViewContext;
import cynelia.com.occasio.ui.presentation.interface_objects.replications.creation.ReplicatableObject;
import cynelia.com.occasio.variables_scope.VariableScope;

/**
 * The entries of a replicated list, in order: each gives one object or one per collection member.
 */
public class ReplicatableCollectionProperties<P> implements ObjectConstructor<ReplicatableCollection<P>> {
    final List<? extends ObjectConstructor<? extends ReplicatableObject<P>>> children;

    public ReplicatableCollectionProperties(List<? extends ObjectConstructor<? extends ReplicatableObject<P>>> children) {
        this.children = children;
    }

    @Override
    public ReplicatableCollection<P> init(VariableScope scope, ViewContext context) {
        return new ReplicatableCollection<>(scope, this, context);
    }

    /**
     * The entries of a group: its children of cellType, each built once, or, when the group has a
     * "collection", once per member with the member in the variable named by "variable". A
     * collection that can't be parsed gives no members.
     */
    public static <P extends IObjectProperties<?>> List<ObjectConstructor<ReplicatableObject<P>>> groupEntries(
            ViewObjectDefinition group, String cellType, ObjectConstructor.Definition<? extends P> cellConstructor) {
        JSONObject properties = group.getProperties();
        JSONObject collection = properties.optJSONObject("collection");
        Node node = null;
        if (collection != null) {
            try {
                node = NodeParser.parse(collection).construct();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        List<ObjectConstructor<ReplicatableObject<P>>> entries = new ArrayList<>();
        for (ViewObjectDefinition cell : group.getChildren(cellType)) {
            ObjectConstructor<P> constructor = (scope, context) -> cellConstructor.init(cell, scope, context);
            entries.add(collection == null
                    ? new OneReplicatableObjectProperties<>(constructor)
                    : new ManyReplicatableObjectProperties<>(properties.optString("variable"), node, constructor));
        }
        return entries;
    }
}
