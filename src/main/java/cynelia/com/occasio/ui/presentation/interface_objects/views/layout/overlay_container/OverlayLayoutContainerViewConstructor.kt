/*
 * Builds the properties of one overlay layout container from its definition, scope and context;
 * OverlayLayoutContainerViewProperties.initBaseView later makes the layer view.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.layout.overlay_container

import cynelia.com.occasio.ui.ObjectConstructor
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition
import cynelia.com.occasio.variables_scope.VariableScope

class OverlayLayoutContainerViewConstructor : ObjectConstructor.Definition<OverlayLayoutContainerViewProperties> {
    override fun init(definition: ViewObjectDefinition, scope: VariableScope, context: ViewContext) =
        OverlayLayoutContainerViewProperties(definition, scope, context)
}
