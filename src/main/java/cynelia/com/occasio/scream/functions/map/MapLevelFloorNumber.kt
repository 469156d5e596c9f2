/*
 * Script function that takes a level id (argument 0) and a map (argument 1) and returns that
 * level's floor number as a Number, searching the levels of every building in order.
 */
package cynelia.com.occasio.scream.functions.map

import cynelia.com.occasio.io.types.Type
import cynelia.com.occasio.io.types.data.individual.Number
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.io.types.data.individual.map.MapType
import cynelia.com.occasio.scream.functions.IFunctionArguments
import cynelia.com.occasio.scream.functions.interfaces.Function
import cynelia.com.occasio.update_notifications.IUpdatables
import cynelia.com.occasio.variables_scope.VariableScope

class MapLevelFloorNumber(): Function {

    override fun activateFunction() {
        super.activateFunction()
    }

    override fun deactivateFunction() {
        super.deactivateFunction()
    }

    override fun execute(arguments: IFunctionArguments, scope: VariableScope, updatables: IUpdatables): Type.Any<*>? {
        val level = arguments.get<Text>(0).value
        val map = arguments.get<MapType>(1)
        val mapData = map.getMap(updatables)

        // The first level whose id equals the argument decides the result; with no map data, no
        // buildings or no match, the function returns null.
        val mapLevels = mapData?.buildings?.flatMap { it.levels }
        mapLevels?.forEach { mapLevel ->
            if (mapLevel.id == level) {
                return Number(mapLevel.levelNumber)
            }
        }

        return null
    }

    companion object {
        const val TYPE = "mapLevelFloorNumber"
    }
}
