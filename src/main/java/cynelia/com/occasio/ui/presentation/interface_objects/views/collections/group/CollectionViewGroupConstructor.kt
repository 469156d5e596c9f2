/*
 * Turns a definition into collection group properties; CollectionViewProperties uses TYPE to find
 * its group children and this constructor to read each one.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.collections.group

import cynelia.com.occasio.ui.ObjectConstructor
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition
import cynelia.com.occasio.variables_scope.VariableScope

class CollectionViewGroupConstructor : ObjectConstructor.Definition<CollectionViewGroupProperties> {
    companion object {
        /**
         * A collection view's child definitions with this type are read as groups.
         */
        const val TYPE = "collection_view_group"
    }

    override fun init(definition: ViewObjectDefinition, scope: VariableScope, context: ViewContext) =
        CollectionViewGroupProperties(definition, scope, context)
}
