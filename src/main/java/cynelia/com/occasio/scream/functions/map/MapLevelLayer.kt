/*
 * Script function that finds a map level by id (argument 0) in a map (argument 1) and returns the
 * id of its auxiliary terrain as text.
 */
package cynelia.com.occasio.scream.functions.map

import cynelia.com.occasio.io.types.Type
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.io.types.data.individual.map.MapType
import cynelia.com.occasio.scream.functions.IFunctionArguments
import cynelia.com.occasio.scream.functions.interfaces.Function
import cynelia.com.occasio.update_notifications.IUpdatables
import cynelia.com.occasio.variables_scope.VariableScope
import com.pelvirel.maplayr.model.opengl.level.TerrainId

class MapLevelLayer(): Function {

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

        val mapLevels = mapData?.buildings?.flatMap { it.levels }
        mapLevels?.forEach { mapLevel ->
            if (mapLevel.id == level) {
                // Only an auxiliary terrain id yields a value. For any other kind, the as? cast
                // gives null and a Text built from null is returned, which differs from the plain
                // null returned when no level matches.
                val levelId = mapLevel.terrainId as? TerrainId.Auxiliary

                return Text(levelId?.id)
            }
        }

        return null
    }

    companion object {
        const val TYPE = "mapLevelLayer"
    }
}
