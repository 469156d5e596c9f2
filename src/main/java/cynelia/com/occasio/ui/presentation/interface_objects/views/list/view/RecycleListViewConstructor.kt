/*
 * Connects the object type "table" to its properties: init wraps a definition, its variable scope
 * and view context into new RecycleListViewProperties.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.list.view

import cynelia.com.occasio.ui.ObjectConstructor
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition
import cynelia.com.occasio.variables_scope.VariableScope

class RecycleListViewConstructor : ObjectConstructor.Definition<RecycleListViewProperties> {
    companion object {
        const val TYPE = "table"
    }

    override fun init(definition: ViewObjectDefinition, scope: VariableScope, context: ViewContext) =
        RecycleListViewProperties(definition, scope, context)
}
