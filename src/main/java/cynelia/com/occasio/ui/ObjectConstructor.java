package cynelia.com.occasio.ui;

import cynelia.com.occasio.ui.presentation.ViewContext;
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition;
import cynelia.com.occasio.variables_scope.VariableScope;

/**
 * Builds the properties of an interface object in a scope.
 */
public interface ObjectConstructor<P> {
    P init(VariableScope scope, ViewContext context);

    /**
     * Builds the properties of one view type from its definition.
     */
    interface Definition<P> {
        P init(ViewObjectDefinition definition, VariableScope scope, ViewContext context);
    }
}
