/*
 * Reports the version of the latest data held by MediaLoader's preferred data director as a
 * timestamp, and ties that result to MediaLoader's update notifications.
 */
package cynelia.com.occasio.scream.functions.environment

import activation.FunctionActivator
import cynelia.com.occasio.io.types.data.individual.TStamp
import cynelia.com.occasio.scream.functions.IFunctionArguments
import cynelia.com.occasio.scream.functions.interfaces.Function
import cynelia.com.occasio.update_notifications.IUpdatables
import cynelia.com.occasio.variables_scope.VariableScope
import storage.MediaLoader

class BundledDataVersion : Function {

    companion object {
        const val TYPE = "bundledDataVersion"
    }

    override fun activateFunction() {
        FunctionActivator.activate(this)
    }

    override fun deactivateFunction() {
        FunctionActivator.deactivate(this)
    }

    override fun execute(arguments: IFunctionArguments, scope: VariableScope, updatables: IUpdatables): TStamp {
        // Adds MediaLoader.Updatables to the caller's set before reading, linking this value to
        // MediaLoader's notifications; no arguments are read.
        updatables.add(MediaLoader.Updatables)

        return MediaLoader.getPreferredDataDirector().latest.version.asTimeStamp()
    }

}
