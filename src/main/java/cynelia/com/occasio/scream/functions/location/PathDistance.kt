/*
 * Returns the distance stored in a Path argument without computing anything and without recording
 * dependencies.
 */
package cynelia.com.occasio.scream.functions.location

import activation.FunctionActivator
import cynelia.com.occasio.io.types.Type
import cynelia.com.occasio.io.types.data.individual.Path
import cynelia.com.occasio.scream.functions.IFunctionArguments
import cynelia.com.occasio.scream.functions.interfaces.Function
import cynelia.com.occasio.update_notifications.IUpdatables
import cynelia.com.occasio.variables_scope.VariableScope

class PathDistance: Function {

    companion object {
        const val TYPE = "pathDistance"
    }

    override fun activateFunction() {
        FunctionActivator.activate(this)
    }

    override fun deactivateFunction() {
        FunctionActivator.deactivate(this)
    }

    override fun execute(arguments: IFunctionArguments, scope: VariableScope, updatables: IUpdatables): Type.Any<*>? {
        // A Path built by the directions function carries only the planned route's distance, so
        // this reads back that value.
        return arguments.get<Path>(0).distance
    }

}
