/*
 * Reads a collection view's keys and gathers its cells. Each collection_view_group child is read
 * through the group constructor, and their cell entries are appended in group order. The combined
 * list becomes one ReplicatableCollection that the view's adapter pages through. The grid keys
 * stay as properties that CollectionView reads when it is built.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.collections.view;

import java.util.ArrayList;
import java.util.List;

import cynelia.com.occasio.io.property.Property;
import cynelia.com.occasio.io.types.data.individual.Number;
import cynelia.com.occasio.io.types.data.ui.CollectionScrollMode;
import cynelia.com.occasio.io.types.data.ui.ColumnDirection;
import cynelia.com.occasio.ui.ObjectConstructor;
import cynelia.com.occasio.ui.presentation.ViewContext;
import cynelia.com.occasio.ui.presentation.interface_objects.IObjectProperties;
import cynelia.com.occasio.ui.presentation.interface_objects.Parent;
import cynelia.com.occasio.ui.presentation.interface_objects.replications.ReplicatableCollection;
import cynelia.com.occasio.ui.presentation.interface_objects.replications.ReplicatableCollectionProperties;
import cynelia.com.occasio.ui.presentation.interface_objects.replications.creation.ReplicatableObject;
import cynelia.com.occasio.ui.presentation.interface_objects.views.base_views.BaseViewV2Properties;
import cynelia.com.occasio.ui.presentation.interface_objects.views.collections.group.CollectionViewGroupConstructor;
import cynelia.com.occasio.ui.presentation.interface_objects.views.collections.group.CollectionViewGroupProperties;
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition;
import cynelia.com.occasio.variables_scope.VariableScope;

/**
 * A collection view: the cells of its groups in a grid of column_count columns (1 when absent)
 * that runs in column_direction and scrolls unless scroll_mode is disabled.
 */
public class CollectionViewProperties extends BaseViewV2Properties<CollectionView> {
    final Property<ColumnDirection> mColumnDirection;
    final Property<CollectionScrollMode> mScrollMode;
    final Property<Number> mColumnCount;
    /**
     * Built once in the constructor, so every CollectionView made from these properties shows the
     * same collection.
     */
    final ReplicatableCollection<IObjectProperties<?>> mCells;

    public CollectionViewProperties(ViewObjectDefinition definition, VariableScope scope, ViewContext context) {
        super(definition, scope, context);
        mColumnDirection = new Property<>(ColumnDirection.CREATOR, definition.getProperties(), "column_direction", scope);
        mScrollMode = new Property<>(CollectionScrollMode.CREATOR, definition.getProperties(), "scroll_mode", scope);
        mColumnCount = new Property<>(Number.CREATOR, definition.getProperties(), "column_count", scope);
        register(mColumnDirection, mScrollMode, mColumnCount);
        List<ObjectConstructor<ReplicatableObject<IObjectProperties<?>>>> cells = new ArrayList<>();
        // Groups contribute in definition order: with groups of 2 and 3 cell entries, the first
        // group's entries take positions 0 to 1 of the entry list and the second's take 2 to 4.
        for (ViewObjectDefinition group : definition.getChildren(CollectionViewGroupConstructor.TYPE)) {
            // The group properties serve only to carry their cell entries and are not kept.
            CollectionViewGroupProperties groupProperties = new CollectionViewGroupConstructor().init(group, scope, context);
            cells.addAll(groupProperties.getCells());
        }
        // With no groups, the collection is empty and the grid shows nothing.
        mCells = new ReplicatableCollection<>(scope, new ReplicatableCollectionProperties<>(cells), context);
    }

    @Override
    public CollectionView initBaseView(Parent parent) {
        // The parent is passed on, but each cell is built under the CollectionView, not under this
        // parent.
        return new CollectionView(parent, this);
    }
}
