package cynelia.com.occasio.ui.presentation.interface_objects.views.layout.directional_container

import cynelia.com.occasio.io.property.Property
import cynelia.com.occasio.io.types.Creator
import cynelia.com.occasio.io.types.data.ui.DimensionMode
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.interface_objects.IObjectProperties
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.interface_objects.views.IOccasioCompatibleProperties
import cynelia.com.occasio.ui.presentation.interface_objects.views.layout.LayoutChildren
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition
import cynelia.com.occasio.variables_scope.VariableScope

/**
 * A directional layout's container: its children and its "width_mode" and "height_mode".
 */
class DirectionalLayoutContainerViewProperties(definition: ViewObjectDefinition, scope: VariableScope, context: ViewContext) :
    IOccasioCompatibleProperties<DirectionalLayoutContainerView>(definition, scope, context) {
    val mWidthMode: Property<DimensionMode> = Property(DimensionMode.CREATOR as Creator.Castable<DimensionMode>, definition.properties, "width_mode", scope)
    val mHeightMode: Property<DimensionMode> = Property(DimensionMode.CREATOR as Creator.Castable<DimensionMode>, definition.properties, "height_mode", scope)
    val children = LayoutChildren.build(definition, scope, context)

    init {
        register(mWidthMode, mHeightMode)
    }

    override fun init(parent: Parent, replaces: IObjectProperties<*>?) = DirectionalLayoutContainerView(parent, this)
}
