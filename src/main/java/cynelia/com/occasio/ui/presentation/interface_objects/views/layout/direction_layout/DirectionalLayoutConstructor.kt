/*
 * Builds the properties of a directional layout from its definition, scope and context; the
 * properties work out the direction themselves.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.layout.direction_layout

import cynelia.com.occasio.ui.ObjectConstructor
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition
import cynelia.com.occasio.variables_scope.VariableScope

/**
 * vertical_layout_view and horizontal_layout_view; the definition's type gives the direction.
 */
class DirectionalLayoutConstructor : ObjectConstructor.Definition<DirectionalLayoutProperties> {
    companion object {
        /**
         * Only a definition of exactly this type is horizontal; every other type builds a vertical
         * layout.
         */
        const val HORIZONTAL_TYPE = "horizontal_layout_view"
    }

    override fun init(definition: ViewObjectDefinition, scope: VariableScope, context: ViewContext) =
        DirectionalLayoutProperties(definition, scope, context)
}
