/*
 * Reads a collection group's cells as replicated entries, using the list group's entry reader with
 * the collection cell type and constructor. It exposes them so the enclosing collection view can
 * merge them with other groups' cells. The group itself builds only a plain Object holding these
 * properties, which shows nothing.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.collections.group;

import java.util.List;

import cynelia.com.occasio.ui.ObjectConstructor;
import cynelia.com.occasio.ui.presentation.ViewContext;
import cynelia.com.occasio.ui.presentation.interface_objects.IObjectProperties;
import cynelia.com.occasio.ui.presentation.interface_objects.Object;
import cynelia.com.occasio.ui.presentation.interface_objects.Parent;
import cynelia.com.occasio.ui.presentation.interface_objects.views.list.group.RecycleListGroupProperties;
import cynelia.com.occasio.ui.presentation.interface_objects.replications.creation.ReplicatableObject;
import cynelia.com.occasio.ui.presentation.interface_objects.views.collections.cell.CollectionViewCellConstructor;
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition;
import cynelia.com.occasio.variables_scope.VariableScope;

/**
 * A group of collection view cells: each once or once per member of its "collection".
 */
public class CollectionViewGroupProperties extends IObjectProperties<Object<CollectionViewGroupProperties>> {
    final List<ObjectConstructor<ReplicatableObject<IObjectProperties<?>>>> mCells;

    public CollectionViewGroupProperties(ViewObjectDefinition definition, VariableScope scope, ViewContext context) {
        super(definition, scope, context);
        // Reuses the list group's reader, so each entry here is read the same way a list group's
        // entries are.
        mCells = RecycleListGroupProperties.groupEntries(definition, CollectionViewCellConstructor.TYPE, new CollectionViewCellConstructor());
    }

    public List<ObjectConstructor<ReplicatableObject<IObjectProperties<?>>>> getCells() {
        return mCells;
    }

    @Override
    public Object<CollectionViewGroupProperties> init(Parent parent, IObjectProperties<?> replaces) {
        // The group returns a non-view Object; only its cells are shown, through CollectionView.
        return new Object<>(parent, this);
    }
}
