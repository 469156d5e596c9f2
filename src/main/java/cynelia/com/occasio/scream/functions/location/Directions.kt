/*
 * Plans a route from one location to a collection of destination locations over a path network's
 * graph and returns it as a Path that carries only the route's distance. Every Location is
 * converted to a GeographicCoordinate before planning. Null comes back whenever the network's
 * getGraph gives null.
 */
package cynelia.com.occasio.scream.functions.location

import activation.FunctionActivator
import cynelia.com.occasio.io.types.data.individual.Distance
import cynelia.com.occasio.io.types.data.individual.Location
import cynelia.com.occasio.io.types.data.individual.Path
import cynelia.com.occasio.io.types.data.individual.map.PathNetwork
import cynelia.com.occasio.scream.functions.IFunctionArguments
import cynelia.com.occasio.scream.functions.interfaces.Function
import cynelia.com.occasio.scream.schema.collections.Collection
import cynelia.com.occasio.update_notifications.IUpdatables
import cynelia.com.occasio.variables_scope.VariableScope
import com.pelvirel.maplayr.model.coordinate.GeographicCoordinate

class Directions: Function {

    companion object {
        const val TYPE = "directions"
    }

    override fun activateFunction() {
        FunctionActivator.activate(this)
    }

    override fun deactivateFunction() {
        FunctionActivator.deactivate(this)
    }

    override fun execute(arguments: IFunctionArguments, scope: VariableScope, updatables: IUpdatables): Path? {
        val location = arguments.get<Location>(0)
        val origin = GeographicCoordinate(location.latitude, location.longitude)

        val destinations = arguments.get<Collection<*, Location>>(1).let {
            // Reads the collection's current static values in the order its values map yields
            // them. Each element is cast to Location, so an element of any other type throws
            // ClassCastException.
            it.staticValues(updatables).values.map {
                val location = it as Location
                GeographicCoordinate(location.latitude, location.longitude)
            }
        }

        // getGraph and staticValues both receive the caller's updatables, so the result depends on
        // the network as well as the destinations.
        val path = arguments.get<PathNetwork>(2).getGraph(updatables)?.planRouteFromCoordinates(origin, destinations)
        return path?.let { Path(Distance(it.distance)) }
    }

}
