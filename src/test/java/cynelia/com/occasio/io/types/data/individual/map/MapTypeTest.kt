/*
 * Checks map values made from a media item's id. It covers their bounds, caching until the item is
 * updated, the script functions that use maps and path networks, script and Parcel round trips,
 * and clustering at the map's finest resolution. Media items are written as single files under the
 * application's media folder. Function nodes are parsed from JSON and evaluated against a variable
 * scope.
 */
package cynelia.com.occasio.io.types.data.individual.map

import cynelia.com.occasio.io.types.PrimitiveWrapper
import cynelia.com.occasio.io.types.Type
import cynelia.com.occasio.io.types.data.individual.Location
import cynelia.com.occasio.io.types.data.individual.Path
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.scream.nodes.NodeParser
import cynelia.com.occasio.scream.schema.collections.StaticGenericCollection
import cynelia.com.occasio.update_notifications.StringUpdateManager
import cynelia.com.occasio.update_notifications.UpdatablesSet
import cynelia.com.occasio.utils.Location as Point
import cynelia.com.occasio.variables_scope.VariableScope
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MapTypeTest {

    private fun item(id: String, file: String, json: String) {
        File(RuntimeEnvironment.getApplication().filesDir, "media/$id").apply { mkdirs() }.resolve(file).writeText(json)
    }

    /**
     * Creating a map from an id with no item does not fail here. The missing item shows up later,
     * as with nomap below.
     */
    private fun map(id: String) = MapType.CREATOR.withPrimitive(PrimitiveWrapper.String(id)) as MapType

    /**
     * Bounds span latitude 51.4 to 51.6 and longitude -0.2 to 0.0. Zoom runs from 2 to 4 with
     * 256-pixel tiles.
     */
    private val manifest = """{"zoom_level":{"min":2,"max":4},"bounds":{"top":51.6,"left":-0.2,"bottom":51.4,"right":0.0},
        "background_color":"FF336699","format":"png","tile_size":256}"""

    @Test
    fun mapFromItsManifestCoversItsBoundsAndIsRebuiltWhenTheItemChanges() {
        item("park-map", "manifest.json", manifest)
        val park = map("park-map")
        val first = park.getMap(UpdatablesSet())
        assertNotNull(first)
        // Latitude 51.5 lies inside the bounds, and 51.7 is above the top edge of 51.6.
        assertTrue(park.containsLocation(Point(0, 51.5, -0.1, null), UpdatablesSet()))
        assertFalse(park.containsLocation(Point(0, 51.7, -0.1, null), UpdatablesSet()))
        // A second call returns the cached map. Posting an update for the item's id drops it, and
        // the next call builds a new one.
        assertSame(first, park.getMap(UpdatablesSet()))
        StringUpdateManager.getInstance().postUpdate(setOf("park-map"))
        assertNotSame(first, park.getMap(UpdatablesSet()))
        // a manifest without bounds falls back to a map bundle, and the folder holds none
        item("broken-map", "manifest.json", """{"zoom_level":{"min":2,"max":4}}""")
        assertNull(map("broken-map").getMap(UpdatablesSet()))
    }

    @Test
    fun directionsFollowThePathNetworkGraph() {
        item("paths", "graph.json", """{"vertices":[{"latitude":51.5,"longitude":-0.1},{"latitude":51.5,"longitude":-0.099}],
            "edges":[{"start_vertex":0,"end_vertex":1,"distance":70,
              "control_point_1":{"latitude":51.5,"longitude":-0.1},"control_point_2":{"latitude":51.5,"longitude":-0.099}}]}""")
        item("park-map", "manifest.json", manifest)
        val scope = VariableScope(null, mapOf<String, Type.Any<*>?>(
            "here" to Location(51.5, -0.1), "gates" to StaticGenericCollection(Location(51.5, -0.099)),
            "paths" to PathNetwork("paths"), "map" to map("park-map"), "level" to Text("L1")))
        // Builds a function node whose arguments are variable nodes named by the given strings,
        // then evaluates it in the scope.
        fun call(name: String, vararg args: String) = NodeParser.parse(JSONObject("""{"node":"function","name":"$name","args":[${
            args.joinToString(",") { """{"node":"variable","name":"$it"}""" }}]}""")).construct().value(scope, UpdatablesSet())
        val path = call("directions", "here", "gates", "paths") as Path
        // The two vertices are 0.001 degrees of longitude apart at latitude 51.5: 111.3 km × cos
        // 51.5° × 0.001 ≈ 69 m. The edge records 70, and both values fall within the tolerance of
        // 1.
        assertEquals(70.0, path.toDouble(), 1.0)
        // the manifest map has no routes and no levels
        assertNull(call("mapIntegratedPathNetwork", "map"))
        assertNull(call("mapLevelName", "level", "map"))
    }

    @Test
    fun mapGoesToScriptAndThroughAParcelByItsId() {
        val environment = cynelia.com.occasio.javascript.JavaScriptEnvironment.getInstance()
        val script = cynelia.com.occasio.utils.FileStore.readAsset(RuntimeEnvironment.getApplication().assets, "Occasio.js")
        environment.jsContext.evaluateString(environment.scope, script, "Occasio.js", 1, null)
        val park = map("park")
        // The round trip through script gives back the same instance, not an equal copy.
        assertSame(park, MapType.CREATOR.withJavaScriptValue(park.createJavaScriptValue()))
        val parcel = android.os.Parcel.obtain()
        PathNetwork("paths").writeToParcel(parcel, 0)
        park.writeToParcel(parcel, 0)
        // Values are read back in the order they were written: the path network first, then the
        // map.
        parcel.setDataPosition(0)
        assertTrue(PathNetwork("paths").isEqualTo(PathNetwork.CREATOR.createFromParcel(parcel)))
        assertSame(park, MapType.CREATOR.createFromParcel(parcel))
        // A void primitive is the wrong primitive type for a map.
        assertThrows(cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType::class.java) { MapType.CREATOR.withPrimitive(PrimitiveWrapper.Void()) }
    }

    @Test
    fun clusterGroupsElementsCloserThanTheDistanceAtTheMapsResolution() {
        item("park-map", "manifest.json", manifest)
        // max zoom 4 with 256-pixel tiles: a pixel is 1/4096 of the world's width, about 9.8 km, so
        // 2 pixels join pins 11 km apart and 1 pixel doesn't
        val scope = VariableScope(null, mapOf<String, Type.Any<*>?>(
            "pins" to StaticGenericCollection(Location(0.0, 0.0), Location(0.0, 0.1), Location(0.0, 1.0)),
            "wide" to cynelia.com.occasio.io.types.data.individual.Number(2), "narrow" to cynelia.com.occasio.io.types.data.individual.Number(1),
            "map" to map("park-map"), "nomap" to map("no-such-map")))
        // Passes cluster the pins, a closure returning each pin, a closure returning null, the
        // distance variable and the map variable.
        fun cluster(distance: String, map: String = "map") = NodeParser.parse(JSONObject("""{"node":"function","name":"cluster","args":[
            {"node":"variable","name":"pins"},{"node":"closure","args":["p"],"expr":{"node":"variable","name":"p"}},
            {"node":"closure","args":["p"],"expr":{"node":"null"}},{"node":"variable","name":"$distance"},{"node":"variable","name":"$map"}]}"""))
            .construct().value(scope, UpdatablesSet()) as StaticGenericCollection<*>?
        assertEquals(2, cluster("wide")!!.values.size)
        // The pins lie on the equator at longitudes 0, 0.1 and 1.0, and 0.1 degrees is about 11.1
        // km. At 2 pixels (about 19.6 km) the first two join and two groups remain; at 1 pixel
        // none join and all three remain.
        assertEquals(3, cluster("narrow")!!.values.size)
        // A map whose item does not exist gives null instead of a clustering.
        assertNull(cluster("wide", "nomap"))
    }
}
