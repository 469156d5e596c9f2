/*
 * Links a map popover definition to its widget: the constructor passes everything to the base
 * properties, and initBaseView creates the MapPopover for a given parent with these properties.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.map.popover;

import cynelia.com.occasio.ui.presentation.ViewContext;
import cynelia.com.occasio.ui.presentation.interface_objects.Parent;
import cynelia.com.occasio.ui.presentation.interface_objects.views.base_views.BaseViewV2Properties;
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition;
import cynelia.com.occasio.variables_scope.VariableScope;

/**
 * A map popover's properties: only the base view styling.
 */
public class MapPopoverProperties extends BaseViewV2Properties<MapPopover> {
    public MapPopoverProperties(ViewObjectDefinition definition, VariableScope scope, ViewContext context) {
        super(definition, scope, context);
    }

    /**
     * Each call creates a new popover; this class keeps no reference to it.
     */
    @Override
    public MapPopover initBaseView(Parent parent) {
        return new MapPopover(parent, this);
    }
}
