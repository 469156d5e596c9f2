package cynelia.com.occasio.ui.presentation.interface_objects.views.list.group;

import java.util.List;

import cynelia.com.occasio.ui.ObjectConstructor;
import cynelia.com.occasio.ui.presentation.ViewContext;
import cynelia.com.occasio.ui.presentation.interface_objects.IObjectProperties;
import cynelia.com.occasio.ui.presentation.interface_objects.Object;
import cynelia.com.occasio.ui.presentation.interface_objects.Parent;
import cynelia.com.occasio.ui.presentation.interface_objects.replications.ReplicatableCollectionProperties;
import cynelia.com.occasio.ui.presentation.interface_objects.replications.creation.ReplicatableObject;
import cynelia.com.occasio.ui.presentation.interface_objects.views.list.cell.standard.StandardRecyclerViewCellConstructor;
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition;
import cynelia.com.occasio.variables_scope.VariableScope;

/**
 * A group of table rows: its cells, each once or once per member of its "collection".
 */
public class RecycleListGroupProperties extends IObjectProperties<Object<RecycleListGroupProperties>> {
    final List<ObjectConstructor<ReplicatableObject<IObjectProperties<?>>>> mCells;

    public RecycleListGroupProperties(ViewObjectDefinition definition, VariableScope scope, ViewContext context) {
        super(definition, scope, context);
        mCells = ReplicatableCollectionProperties.groupEntries(definition, StandardRecyclerViewCellConstructor.TYPE, new StandardRecyclerViewCellConstructor());
    }

    public List<ObjectConstructor<ReplicatableObject<IObjectProperties<?>>>> getCells() {
        return mCells;
    }

    @Override
    public Object<RecycleListGroupProperties> init(Parent parent, IObjectProperties<?> replaces) {
        return new Object<>(parent, this);
    }
}
