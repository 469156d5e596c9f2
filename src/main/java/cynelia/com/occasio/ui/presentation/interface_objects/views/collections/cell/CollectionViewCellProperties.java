/*
 * Holds a collection cell's properties: the base view properties plus the child objects'
 * properties, which are built once from the definition when these properties are made. It builds a
 * CollectionViewCell that lays out those children.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.collections.cell;

import java.util.List;

import cynelia.com.occasio.ui.presentation.ViewContext;
import cynelia.com.occasio.ui.presentation.interface_objects.IObjectProperties;
import cynelia.com.occasio.ui.presentation.interface_objects.Parent;
import cynelia.com.occasio.ui.presentation.interface_objects.views.base_views.BaseViewV2Properties;
import cynelia.com.occasio.ui.presentation.interface_objects.views.layout.LayoutChildren;
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition;
import cynelia.com.occasio.variables_scope.VariableScope;

/**
 * One cell of a collection view, made of its own child views.
 */
public class CollectionViewCellProperties extends BaseViewV2Properties<CollectionViewCell> {
    final List<IObjectProperties<?>> children;

    public CollectionViewCellProperties(ViewObjectDefinition definition, VariableScope scope, ViewContext context) {
        super(definition, scope, context);
        // Children are built once, here, so every cell built from these properties shares the same
        // child properties.
        children = LayoutChildren.build(definition, scope, context);
    }

    @Override
    public CollectionViewCell initBaseView(Parent parent) {
        return new CollectionViewCell(parent, this);
    }
}
