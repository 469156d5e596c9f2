/*
 * Holds what a directional layout needs before its view exists: the anchor property, the child
 * properties and the direction. It makes the DirectionalLayout from them.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.layout.direction_layout

import cynelia.com.occasio.io.property.Property
import cynelia.com.occasio.io.types.Creator
import cynelia.com.occasio.io.types.data.ui.Anchor
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.interface_objects.views.base_views.BaseViewV2Properties
import cynelia.com.occasio.ui.presentation.interface_objects.views.layout.LayoutChildren
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition
import cynelia.com.occasio.variables_scope.VariableScope

/**
 * A directional layout's children and the "anchor" that aligns them across its direction.
 */
class DirectionalLayoutProperties(definition: ViewObjectDefinition, scope: VariableScope, context: ViewContext) :
    BaseViewV2Properties<DirectionalLayout>(definition, scope, context) {
    val mAnchor: Property<Anchor> = Property(Anchor.CREATOR as Creator.Castable<Anchor>, definition.properties, "anchor", scope)
    /**
     * Children are built here, in definition order and with this layout's scope; DirectionalLayout
     * adds their views in that same order.
     */
    val children = LayoutChildren.build(definition, scope, context)
    /**
     * Computed once when these properties are built, so DirectionalLayout reads a fixed direction.
     */
    val horizontal = definition.type == DirectionalLayoutConstructor.HORIZONTAL_TYPE

    init {
        register(mAnchor)
    }

    override fun initBaseView(parent: Parent) = DirectionalLayout(parent, this)
}
