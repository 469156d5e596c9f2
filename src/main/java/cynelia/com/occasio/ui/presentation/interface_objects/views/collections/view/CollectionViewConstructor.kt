/*
 * Turns a definition into collection view properties, which read the grid keys and merge the cells
 * of all groups while they are being constructed.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.collections.view

import cynelia.com.occasio.ui.ObjectConstructor
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition
import cynelia.com.occasio.variables_scope.VariableScope

class CollectionViewConstructor : ObjectConstructor.Definition<CollectionViewProperties> {
    companion object {
        /**
         * The type name that marks a definition as a collection view.
         */
        const val TYPE = "collection_view"
    }

    override fun init(definition: ViewObjectDefinition, scope: VariableScope, context: ViewContext) =
        CollectionViewProperties(definition, scope, context)
}
