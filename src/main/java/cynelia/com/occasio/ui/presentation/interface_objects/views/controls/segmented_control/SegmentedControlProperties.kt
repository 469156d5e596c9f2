/*
 * Builds item properties for every item-type child, each sharing this control's scope and view
 * context. It also builds a settable Value seeded once from initial_value, a Number that
 * SegmentedControl truncates to an index.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.controls.segmented_control

import cynelia.com.occasio.io.property.Property
import cynelia.com.occasio.io.property.SettableDynamicProperty
import cynelia.com.occasio.io.types.Creator
import cynelia.com.occasio.io.types.data.individual.Number
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.interface_objects.views.base_views.BaseViewV2Properties
import cynelia.com.occasio.ui.presentation.interface_objects.views.controls.segmented_control_item.SegmentedControlItemConstructor
import cynelia.com.occasio.ui.presentation.interface_objects.views.controls.segmented_control_item.SegmentedControlItemProperties
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition
import cynelia.com.occasio.variables_scope.VariableScope

/**
 * A segmented control's items (its segmented_control_item children) and its "Value", the index
 * of the selected item, which starts at "initial_value".
 */
class SegmentedControlProperties(definition: ViewObjectDefinition, scope: VariableScope, context: ViewContext) :
    BaseViewV2Properties<SegmentedControl>(definition, scope, context) {
    /**
     * Items are built eagerly, in the order getChildren returns them, with a fresh
     * SegmentedControlItemConstructor for each child.
     */
    val items: List<SegmentedControlItemProperties> = definition.getChildren(SegmentedControlItemConstructor.TYPE)
        .map { SegmentedControlItemConstructor().init(it, scope, context) }
    private val initialValue: Property<Number> = Property(Number.CREATOR as Creator.Castable<Number>, definition.properties, "initial_value", scope)
    val mValue = SettableDynamicProperty("Value", Number.CREATOR, initialValue.asObject() as Number?)

    /**
     * Kotlin runs initialisers and init blocks from top to bottom, so this block must stay below
     * mValue or it would register null.
     */
    init {
        register(initialValue, mValue)
    }

    override fun initBaseView(parent: Parent) = SegmentedControl(parent, this)
}
