/*
 * Turns a definition into collection cell properties in the given scope; its TYPE names the child
 * definitions that collection groups build as cells.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.collections.cell

import cynelia.com.occasio.ui.ObjectConstructor
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition
import cynelia.com.occasio.variables_scope.VariableScope

class CollectionViewCellConstructor : ObjectConstructor.Definition<CollectionViewCellProperties> {
    companion object {
        /**
         * CollectionViewGroupProperties uses this name to pick out its cell entries.
         */
        const val TYPE = "collection_view_cell"
    }

    override fun init(definition: ViewObjectDefinition, scope: VariableScope, context: ViewContext) =
        CollectionViewCellProperties(definition, scope, context)
}
