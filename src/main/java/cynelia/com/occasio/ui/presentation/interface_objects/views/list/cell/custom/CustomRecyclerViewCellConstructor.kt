/*
 * Builds the properties of a custom table cell from its definition, scope and context.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.list.cell.custom

import cynelia.com.occasio.ui.ObjectConstructor
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition
import cynelia.com.occasio.variables_scope.VariableScope

class CustomRecyclerViewCellConstructor : ObjectConstructor.Definition<CustomRecyclerViewCellProperties> {
    companion object {
        /**
         * RecycleListGroupProperties picks out a group's custom cells by this type, placing them
         * after its standard cells.
         */
        const val TYPE = "custom_table_cell"
    }

    override fun init(definition: ViewObjectDefinition, scope: VariableScope, context: ViewContext) =
        CustomRecyclerViewCellProperties(definition, scope, context)
}
