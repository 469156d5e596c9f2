/*
 * Reads an overlay container's sizing modes and anchors and builds its children; the layer view
 * turns these into its size and gravity once, when it is made.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.layout.overlay_container

import cynelia.com.occasio.io.property.Property
import cynelia.com.occasio.io.types.Creator
import cynelia.com.occasio.io.types.data.ui.DimensionAnchor
import cynelia.com.occasio.io.types.data.ui.DimensionMode
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.interface_objects.views.base_views.BaseViewV2Properties
import cynelia.com.occasio.ui.presentation.interface_objects.views.layout.LayoutChildren
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition
import cynelia.com.occasio.variables_scope.VariableScope

/**
 * An overlay layout's container: its children, its "width_mode" and "height_mode", and the
 * "horizontal_anchor" and "vertical_anchor" that place it in the layout.
 */
class OverlayLayoutContainerViewProperties(definition: ViewObjectDefinition, scope: VariableScope, context: ViewContext) :
    BaseViewV2Properties<OverlayLayoutContainerView>(definition, scope, context) {
    /**
     * Full gives match parent in that dimension; any other mode, or a null value, gives wrap
     * content.
     */
    val mWidthMode: Property<DimensionMode> = Property(DimensionMode.CREATOR as Creator.Castable<DimensionMode>, definition.properties, "width_mode", scope)
    val mHeightMode: Property<DimensionMode> = Property(DimensionMode.CREATOR as Creator.Castable<DimensionMode>, definition.properties, "height_mode", scope)
    /**
     * The two anchors are combined into one gravity: horizontal Trailing with vertical Center
     * gives Gravity.END or Gravity.CENTER_VERTICAL. A null anchor gives START or TOP.
     */
    val mHorizontalAnchor: Property<DimensionAnchor> = Property(DimensionAnchor.CREATOR as Creator.Castable<DimensionAnchor>, definition.properties, "horizontal_anchor", scope)
    val mVerticalAnchor: Property<DimensionAnchor> = Property(DimensionAnchor.CREATOR as Creator.Castable<DimensionAnchor>, definition.properties, "vertical_anchor", scope)
    /**
     * Built in definition order with this container's scope; each child takes the layer's own
     * width and height.
     */
    val children = LayoutChildren.build(definition, scope, context)

    init {
        register(mWidthMode, mHeightMode, mHorizontalAnchor, mVerticalAnchor)
    }

    override fun initBaseView(parent: Parent) = OverlayLayoutContainerView(parent, this)
}
