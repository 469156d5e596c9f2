/*
 * Builds the properties of a table group from its definition, scope and context; those properties
 * hold the group's cell constructors rather than a view of their own.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.list.group

import cynelia.com.occasio.ui.ObjectConstructor
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition
import cynelia.com.occasio.variables_scope.VariableScope

class RecycleListGroupConstructor : ObjectConstructor.Definition<RecycleListGroupProperties> {
    companion object {
        const val TYPE = "table_group"
    }

    override fun init(definition: ViewObjectDefinition, scope: VariableScope, context: ViewContext) =
        RecycleListGroupProperties(definition, scope, context)
}
