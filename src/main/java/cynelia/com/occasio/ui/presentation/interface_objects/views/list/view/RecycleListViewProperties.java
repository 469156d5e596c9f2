/*
 * Flattens a table's groups into one row list when the properties are constructed. Each child
 * definition of the group type becomes group properties, and only their cells become rows. The
 * cells are appended group by group, in definition order, and the list becomes one replicatable
 * collection. RecycleListView later hands that collection to its adapter.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.list.view;

import java.util.ArrayList;
import java.util.List;

import cynelia.com.occasio.ui.ObjectConstructor;
import cynelia.com.occasio.ui.presentation.ViewContext;
import cynelia.com.occasio.ui.presentation.interface_objects.IObjectProperties;
import cynelia.com.occasio.ui.presentation.interface_objects.Parent;
import cynelia.com.occasio.ui.presentation.interface_objects.replications.ReplicatableCollection;
import cynelia.com.occasio.ui.presentation.interface_objects.replications.ReplicatableCollectionProperties;
import cynelia.com.occasio.ui.presentation.interface_objects.replications.creation.ReplicatableObject;
import cynelia.com.occasio.ui.presentation.interface_objects.views.base_views.BaseViewV2Properties;
import cynelia.com.occasio.ui.presentation.interface_objects.views.list.group.RecycleListGroupConstructor;
import cynelia.com.occasio.ui.presentation.interface_objects.views.list.group.RecycleListGroupProperties;
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition;
import cynelia.com.occasio.variables_scope.VariableScope;

/**
 * A table: the rows of its groups, in order.
 */
public class RecycleListViewProperties extends BaseViewV2Properties<RecycleListView> {
    /**
     * Package-visible so RecycleListView can read it; assigned once, in the constructor.
     */
    final ReplicatableCollection<IObjectProperties<?>> mRows;

    public RecycleListViewProperties(ViewObjectDefinition definition, VariableScope scope, ViewContext context) {
        super(definition, scope, context);
        // Example: group A with 2 cells and group B with 3 gives five rows, A's two then B's
        // three; a table with no groups gives an empty list.
        List<ObjectConstructor<ReplicatableObject<IObjectProperties<?>>>> rows = new ArrayList<>();
        for (ViewObjectDefinition group : definition.getChildren(RecycleListGroupConstructor.TYPE)) {
            // Each group is built with the table's own scope and context, so its cells see the
            // table's variables.
            RecycleListGroupProperties groupProperties = new RecycleListGroupConstructor().init(group, scope, context);
            rows.addAll(groupProperties.getCells());
        }
        // The rows go in as constructors, not built objects, and the collection receives the same
        // scope and context as the groups.
        mRows = new ReplicatableCollection<>(scope, new ReplicatableCollectionProperties<>(rows), context);
    }

    @Override
    public RecycleListView initBaseView(Parent parent) {
        return new RecycleListView(parent, this);
    }
}
