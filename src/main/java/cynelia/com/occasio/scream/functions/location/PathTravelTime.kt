/*
 * Turns a Path's distance into a travel time by dividing it by a fixed constant and wrapping the
 * quotient in a TimeInterval.
 */
package cynelia.com.occasio.scream.functions.location

import activation.FunctionActivator
import cynelia.com.occasio.io.types.Type
import cynelia.com.occasio.io.types.data.individual.Number
import cynelia.com.occasio.io.types.data.individual.Path
import cynelia.com.occasio.io.types.data.individual.TimeInterval
import cynelia.com.occasio.scream.functions.IFunctionArguments
import cynelia.com.occasio.scream.functions.interfaces.Function
import cynelia.com.occasio.update_notifications.IUpdatables
import cynelia.com.occasio.variables_scope.VariableScope

class PathTravelTime : Function {

    companion object {
        const val TYPE = "pathTravelTime"
    }

    override fun activateFunction() {
        FunctionActivator.activate(this)
    }

    override fun deactivateFunction() {
        FunctionActivator.deactivate(this)
    }

    /**
     * The path distance over a walking speed of 1.1 m/s. No speed or other argument takes part.
     */
    override fun execute(arguments: IFunctionArguments, scope: VariableScope, updatables: IUpdatables): Type.Any<*>? {
        val distance = arguments.get<Path>(0).distance
        // For example, a 550 m path gives 550 / 1.1 ≈ 500 s, and a zero distance gives a zero
        // interval. Since 1.1f is a Float, the quotient carries Float rounding.
        return TimeInterval(distance.divide(Number(1.1f)))
    }

}
