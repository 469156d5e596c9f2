/*
 * Script bridge that describes a map's buildings and levels to scripts. It resolves the "map"
 * property into a MapType and fetches its map with the constant updatable. It then builds nested
 * maps and lists of ids and localized names.
 */
package cynelia.com.occasio.javascript.action_bridges

import cynelia.com.occasio.io.types.data.individual.map.MapType
import cynelia.com.occasio.javascript.JavaScriptBridge
import cynelia.com.occasio.javascript.JavaScriptUtils
import cynelia.com.occasio.javascript.JavaScriptValue
import cynelia.com.occasio.javascript.JavaScriptValueFactory
import cynelia.com.occasio.scream.localization.localize
import cynelia.com.occasio.update_notifications.DefaultUpdatables

import com.pelvirel.maplayr.model.opengl.level.TerrainId

class MapInfo : JavaScriptBridge() {
    companion object {
        const val TYPE = "map_info"
    }

    override fun performAction(input: JavaScriptValue): JavaScriptValue? {
        val jsValue = JavaScriptUtils.getJSValue(input, "map")

        val mapType = MapType.CREATOR.withJavaScriptValue(jsValue)

        // No result when the "map" property cannot be resolved to a map type or the type yields no
        // map.
        val mapValue = mapType?.getMap(DefaultUpdatables.CONSTANT) ?: return null

        // Result shape: { buildings: [ { id, name, levels: [ { id, name, abbreviated_name,
        // floor_number, layer } ] } ] }. Names are localized before wrapping. The Kotlin maps and
        // lists go through the Map and List overloads of the factory.
        return JavaScriptValueFactory.create(mapOf(
                "buildings" to JavaScriptValueFactory.create(mapValue.buildings.map { building ->
                    JavaScriptValueFactory.create(mutableMapOf(
                            "id" to JavaScriptValueFactory.create(building.id),
                            "name" to JavaScriptValueFactory.create(building.name.localize()),
                            "levels" to JavaScriptValueFactory.create(building.levels.map { level ->
                                JavaScriptValueFactory.create(mutableMapOf(
                                        "id" to JavaScriptValueFactory.create(level.id),
                                        "name" to JavaScriptValueFactory.create(level.name.localize()),
                                        "abbreviated_name" to JavaScriptValueFactory.create(level.abbreviatedName.localize()),
                                        "floor_number" to JavaScriptValueFactory.create(level.levelNumber),
                                        "layer" to JavaScriptValueFactory.create((level.terrainId as? TerrainId.Auxiliary)?.id)
                                ))
                            })
                    ))
                })
        ))
    }
}
