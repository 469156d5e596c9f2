package cynelia.com.occasio.ui.presentation.interface_objects.views.layout.overlay_layout

import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.interface_objects.IObjectProperties
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.interface_objects.views.IOccasioCompatibleProperties
import cynelia.com.occasio.ui.presentation.interface_objects.views.layout.LayoutChildren
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition
import cynelia.com.occasio.variables_scope.VariableScope

/**
 * An overlay layout's children, first at the bottom.
 */
class OverlayLayoutViewProperties(definition: ViewObjectDefinition, scope: VariableScope, context: ViewContext) :
    IOccasioCompatibleProperties<OverlayLayoutView>(definition, scope, context) {
    val children = LayoutChildren.build(definition, scope, context)

    override fun init(parent: Parent, replaces: IObjectProperties<*>?) = OverlayLayoutView(parent, this)
}
