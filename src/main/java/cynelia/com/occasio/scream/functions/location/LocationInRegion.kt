/*
 * Tests whether a location lies inside a region and returns the answer as a Bool; the containment
 * rule belongs to Region.containsLocation.
 */
package cynelia.com.occasio.scream.functions.location

import activation.FunctionActivator
import cynelia.com.occasio.io.types.data.individual.Bool
import cynelia.com.occasio.io.types.data.individual.Location
import cynelia.com.occasio.io.types.data.individual.Region
import cynelia.com.occasio.scream.functions.IFunctionArguments
import cynelia.com.occasio.scream.functions.interfaces.Function
import cynelia.com.occasio.update_notifications.IUpdatables
import cynelia.com.occasio.variables_scope.VariableScope

class LocationInRegion: Function  {

    companion object {
        const val TYPE = "locationInRegion"
    }

    override fun activateFunction() {
        FunctionActivator.activate(this)
    }

    override fun deactivateFunction() {
        FunctionActivator.deactivate(this)
    }

    override fun execute(arguments: IFunctionArguments, scope: VariableScope, updatables: IUpdatables): Bool {
        val location = arguments.get<Location>(0)
        val region = arguments.get<Region>(1)

        // No updatables are recorded, so the result changes only when the arguments do.
        return Bool(region.containsLocation(location))
    }

}
