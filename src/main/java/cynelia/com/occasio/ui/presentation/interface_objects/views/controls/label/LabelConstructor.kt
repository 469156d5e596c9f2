/*
 * Plugs labels into ObjectConstructor: each call returns a new LabelProperties built from exactly
 * the definition, scope and view context it is given.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.controls.label

import cynelia.com.occasio.ui.ObjectConstructor
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition
import cynelia.com.occasio.variables_scope.VariableScope

class LabelConstructor : ObjectConstructor.Definition<LabelProperties> {
    override fun init(definition: ViewObjectDefinition, scope: VariableScope, context: ViewContext) =
        LabelProperties(definition, scope, context)
}
