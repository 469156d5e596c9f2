/*
 * Holds the bindable properties of a segmented control item and builds the item from them. The
 * title, icon and accessibility label are read from the definition's properties under fixed keys
 * and resolved against the given scope. They are registered with the base class and later read by
 * the SegmentedControlItem through its getters.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.controls.segmented_control_item

import cynelia.com.occasio.io.types.Creator
import cynelia.com.occasio.io.property.Property
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.io.types.data.individual.image.ImageDataType
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.interface_objects.IObjectProperties
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition
import cynelia.com.occasio.variables_scope.VariableScope

class SegmentedControlItemProperties(
    definition: ViewObjectDefinition,
    scope: VariableScope,
    context: ViewContext)
    : IObjectProperties<SegmentedControlItem>(definition, scope, context) {

    /**
     * The string keys, not the field names, select which entry of definition.properties feeds each
     * property, e.g. mAccessibilityLabel reads accessibility_label.
     */
    val mTitle: Property<Text> = Property(Text.CREATOR as Creator.Castable<Text>, definition.properties, "title", scope)
    val mIcon: Property<ImageDataType<*, *>> = Property(ImageDataType.CREATOR as Creator.Castable<ImageDataType<*, *>>, definition.properties, "icon", scope)
    val mAccessibilityLabel: Property<Text> = Property(Text.CREATOR as Creator.Castable<Text>, definition.properties, "accessibility_label", scope)

    init {
        // Kotlin runs property initializers and init blocks in declaration order, so the three
        // fields are already assigned when they are registered here.
        register(mTitle, mIcon, mAccessibilityLabel)
    }

    override fun init(parent: Parent, templateParentProperties: IObjectProperties<*>?): SegmentedControlItem {
        // Copies the template parent's templateParentId only when it is not -1, so a missing
        // parent or a -1 leaves this object's own value as it was; e.g. a parent id of 7 becomes
        // this object's id, while -1 is ignored.
        templateParentProperties?.takeIf {
            it.templateParentId != -1
        }?.let {
            templateParentId = it.templateParentId
        }

        return SegmentedControlItem(parent, this)
    }
}
