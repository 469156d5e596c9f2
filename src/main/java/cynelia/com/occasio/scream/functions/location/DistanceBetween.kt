/*
 * Computes the distance between two locations by converting both to GeographicCoordinate,
 * measuring with the coordinate library's distanceTo and wrapping the number in a Distance.
 */
package cynelia.com.occasio.scream.functions.location

import activation.FunctionActivator
import cynelia.com.occasio.io.types.Type
import cynelia.com.occasio.io.types.data.individual.Distance
import cynelia.com.occasio.io.types.data.individual.Location
import cynelia.com.occasio.scream.functions.IFunctionArguments
import cynelia.com.occasio.scream.functions.interfaces.Function
import cynelia.com.occasio.update_notifications.IUpdatables
import cynelia.com.occasio.variables_scope.VariableScope
import com.pelvirel.maplayr.model.coordinate.GeographicCoordinate

class DistanceBetween : Function  {

    companion object {
        const val TYPE = "distanceBetween"
    }

    override fun activateFunction() {
        FunctionActivator.activate(this)
    }

    override fun deactivateFunction() {
        FunctionActivator.deactivate(this)
    }

    override fun execute(arguments: IFunctionArguments, scope: VariableScope, updatables: IUpdatables,): Type.Any<*>? {
        val location0 = arguments.get<Location>(0).let { GeographicCoordinate(it.latitude, it.longitude) }
        val location1 = arguments.get<Location>(1).let { GeographicCoordinate(it.latitude, it.longitude) }

        // Both arguments come through get and are used without null checks, so this never returns
        // null despite the nullable return type. No updatables are recorded, so the value depends
        // only on the two arguments.
        return Distance(location0.distanceTo(location1))
    }

}
