/*
 * Plugs segmented controls into ObjectConstructor: each call returns new
 * SegmentedControlProperties for the given definition, scope and view context.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.controls.segmented_control

import cynelia.com.occasio.ui.ObjectConstructor
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition
import cynelia.com.occasio.variables_scope.VariableScope

class SegmentedControlConstructor : ObjectConstructor.Definition<SegmentedControlProperties> {
    override fun init(definition: ViewObjectDefinition, scope: VariableScope, context: ViewContext) =
        SegmentedControlProperties(definition, scope, context)
}
