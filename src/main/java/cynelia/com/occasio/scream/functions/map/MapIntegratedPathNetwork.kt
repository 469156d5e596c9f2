/*
 * Script function that reads a map from argument 0 and, when its loaded data has routes, returns a
 * path network value; a map without data or without routes yields null.
 */
package cynelia.com.occasio.scream.functions.map

import cynelia.com.occasio.io.types.PrimitiveWrapper
import cynelia.com.occasio.io.types.Type
import cynelia.com.occasio.io.types.data.individual.map.MapType
import cynelia.com.occasio.io.types.data.individual.map.PathNetwork
import cynelia.com.occasio.scream.functions.IFunctionArguments
import cynelia.com.occasio.scream.functions.interfaces.Function
import cynelia.com.occasio.update_notifications.IUpdatables
import cynelia.com.occasio.variables_scope.VariableScope

class MapIntegratedPathNetwork(): Function {

    /**
     * Activation and deactivation only defer to the Function defaults.
     */
    override fun activateFunction() {
        super.activateFunction()
    }

    override fun deactivateFunction() {
        super.deactivateFunction()
    }

    override fun execute(arguments: IFunctionArguments, scope: VariableScope, updatables: IUpdatables): Type.Any<*>? {
        val map = arguments.get<MapType>(0)
        val mapData = map.getMap(updatables)

        if (mapData?.routes != null) {
            // The network value is built from nothing but the map's media id, wrapped as a string
            // primitive; the routes themselves are not passed in.
            return PathNetwork.CREATOR.withPrimitive(PrimitiveWrapper.String(map.mediaId)) as PathNetwork
        }
        return null
    }

    companion object {
        const val TYPE = "mapIntegratedPathNetwork"
    }
}
