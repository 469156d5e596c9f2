/*
 * Builds the properties of a standard table cell from its definition, scope and context.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.list.cell.standard

import cynelia.com.occasio.ui.ObjectConstructor
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition
import cynelia.com.occasio.variables_scope.VariableScope

class StandardRecyclerViewCellConstructor : ObjectConstructor.Definition<StandardRecyclerViewCellProperties> {
    companion object {
        /**
         * RecycleListGroupProperties collects a group's children of this type first, before its
         * custom cells.
         */
        const val TYPE = "standard_table_cell"
    }

    override fun init(definition: ViewObjectDefinition, scope: VariableScope, context: ViewContext) =
        StandardRecyclerViewCellProperties(definition, scope, context)
}
