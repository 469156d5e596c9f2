package cynelia.com.occasio.ui.presentation.menu_controls;

import cynelia.com.occasio.ui.presentation.ViewContext;
import cynelia.com.occasio.ui.presentation.interface_objects.IObjectProperties;
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition;
import cynelia.com.occasio.variables_scope.VariableScope;

/**
 * The properties of a control shown in a screen's toolbar; its id is its menu item's id.
 */
public abstract class InterfaceControlProperties<C> extends IObjectProperties<C> {
    public InterfaceControlProperties(ViewObjectDefinition definition, VariableScope scope, ViewContext viewContext) {
        super(definition, scope, viewContext);
    }
}
