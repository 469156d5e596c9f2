/*
 * Turns a beacon listener's view definition into its properties, read in the given variable scope;
 * the listener itself is built later from those properties.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.beacon_listener

import cynelia.com.occasio.ui.ObjectConstructor
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition
import cynelia.com.occasio.variables_scope.VariableScope

class BeaconListenerConstructor : ObjectConstructor.Definition<BeaconListenerProperties> {
    override fun init(definition: ViewObjectDefinition, scope: VariableScope, context: ViewContext) =
        BeaconListenerProperties(definition, scope, context)
}
