/*
 * Base for the properties of objects built as Occasio views; it adds no members and passes the
 * definition, variable scope and view context straight to IObjectProperties.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views;

import cynelia.com.occasio.ui.presentation.ViewContext;
import cynelia.com.occasio.ui.presentation.interface_objects.IObjectProperties;
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition;
import cynelia.com.occasio.variables_scope.VariableScope;

/**
 * The properties of an object that init builds as an Occasio view.
 */
public abstract class IOccasioCompatibleProperties<O> extends IObjectProperties<O> {
    public IOccasioCompatibleProperties(ViewObjectDefinition definition, VariableScope variableScope, ViewContext viewContext) {
        super(definition, variableScope, viewContext);
    }
}
