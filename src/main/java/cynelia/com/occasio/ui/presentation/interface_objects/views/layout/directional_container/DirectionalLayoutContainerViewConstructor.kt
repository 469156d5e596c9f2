/*
 * Builds the properties of one directional layout container from its definition, scope and
 * context. The same constructor serves both directions, since the container view is told the
 * direction by its layout through layoutParams.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.layout.directional_container

import cynelia.com.occasio.ui.ObjectConstructor
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition
import cynelia.com.occasio.variables_scope.VariableScope

/**
 * vertical_layout_container_view and horizontal_layout_container_view.
 */
class DirectionalLayoutContainerViewConstructor : ObjectConstructor.Definition<DirectionalLayoutContainerViewProperties> {
    override fun init(definition: ViewObjectDefinition, scope: VariableScope, context: ViewContext) =
        DirectionalLayoutContainerViewProperties(definition, scope, context)
}
