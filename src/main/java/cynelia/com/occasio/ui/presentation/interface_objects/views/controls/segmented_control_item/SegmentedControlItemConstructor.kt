/*
 * Maps a view definition of the segmented control item type to a fresh
 * SegmentedControlItemProperties built from the definition, variable scope and view context.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.controls.segmented_control_item

import cynelia.com.occasio.ui.ObjectConstructor
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition
import cynelia.com.occasio.variables_scope.VariableScope

class SegmentedControlItemConstructor : ObjectConstructor.Definition<SegmentedControlItemProperties> {

    companion object {
        /**
         * Constant type name for segmented control item definitions.
         */
        const val TYPE = "segmented_control_item"
    }

    /**
     * Creates only the properties; the SegmentedControlItem itself is built later by the
     * properties' init(parent, ...).
     */
    override fun init(
        definition: ViewObjectDefinition,
        scope: VariableScope,
        context: ViewContext
    ) = SegmentedControlItemProperties(definition, scope, context)
}
