/*
 * Builds an overlay layout's child properties and makes the OverlayLayoutView that stacks their
 * views.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.layout.overlay_layout

import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.interface_objects.views.base_views.BaseViewV2Properties
import cynelia.com.occasio.ui.presentation.interface_objects.views.layout.LayoutChildren
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition
import cynelia.com.occasio.variables_scope.VariableScope

/**
 * An overlay layout's children, first at the bottom.
 */
class OverlayLayoutViewProperties(definition: ViewObjectDefinition, scope: VariableScope, context: ViewContext) :
    BaseViewV2Properties<OverlayLayoutView>(definition, scope, context) {
    /**
     * Built here, with this layout's scope. addViews adds them in this order, so a later child is
     * drawn over an earlier one.
     */
    val children = LayoutChildren.build(definition, scope, context)

    override fun initBaseView(parent: Parent) = OverlayLayoutView(parent, this)
}
