/*
 * Reads a directional container's sizing modes and builds its children; the container view turns
 * the modes into layout parameters and adds the children's views.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.layout.directional_container

import cynelia.com.occasio.io.property.Property
import cynelia.com.occasio.io.types.Creator
import cynelia.com.occasio.io.types.data.ui.DimensionMode
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.interface_objects.views.base_views.BaseViewV2Properties
import cynelia.com.occasio.ui.presentation.interface_objects.views.layout.LayoutChildren
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition
import cynelia.com.occasio.variables_scope.VariableScope

/**
 * A directional layout's container: its children and its "width_mode" and "height_mode".
 */
class DirectionalLayoutContainerViewProperties(definition: ViewObjectDefinition, scope: VariableScope, context: ViewContext) :
    BaseViewV2Properties<DirectionalLayoutContainerView>(definition, scope, context) {
    /**
     * The container view reads both modes once, when it is built. Only DimensionMode.Full matters;
     * any other mode, or null, means wrap content.
     */
    val mWidthMode: Property<DimensionMode> = Property(DimensionMode.CREATOR as Creator.Castable<DimensionMode>, definition.properties, "width_mode", scope)
    val mHeightMode: Property<DimensionMode> = Property(DimensionMode.CREATOR as Creator.Castable<DimensionMode>, definition.properties, "height_mode", scope)
    /**
     * Built in definition order with this container's scope; the container gives each child the
     * container's own full or wrap sizes.
     */
    val children = LayoutChildren.build(definition, scope, context)

    init {
        register(mWidthMode, mHeightMode)
    }

    override fun initBaseView(parent: Parent) = DirectionalLayoutContainerView(parent, this)
}
