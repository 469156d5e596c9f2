/*
 * Evaluates the map functions by parsing a function node from JSON and running it against one
 * fixed variable scope. Before each test, a bundle is copied into the app's files under the map's
 * id. The tests check level lookups for a level the bundle has and one it lacks, the route
 * function's media id, and the level and elements that cluster builds from its closures.
 */
package cynelia.com.occasio.scream.functions.map

import cynelia.com.occasio.io.types.PrimitiveWrapper
import cynelia.com.occasio.io.types.Type
import cynelia.com.occasio.io.types.any.Struct
import cynelia.com.occasio.io.types.data.individual.Location
import cynelia.com.occasio.io.types.data.individual.Number
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.io.types.data.individual.map.MapType
import cynelia.com.occasio.io.types.data.individual.map.PathNetwork
import cynelia.com.occasio.scream.nodes.NodeParser
import cynelia.com.occasio.scream.schema.collections.StaticGenericCollection
import cynelia.com.occasio.update_notifications.UpdatablesSet
import cynelia.com.occasio.variables_scope.VariableScope
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The map functions that read a bundle's buildings, levels and routes, evaluated as screens evaluate them. */
@RunWith(RobolectricTestRunner::class)
class MapLevelFunctionsTest {
    /**
     * The scope every call reads: map is a MapType made from the text "park", first and attic are
     * texts for a level the bundle has and one it lacks, one is a number argument, and pins holds
     * two equal Locations.
     */
    private val scope = VariableScope(null, mapOf<String, Type.Any<*>?>("map" to MapType.CREATOR.withPrimitive(PrimitiveWrapper.String("park")) as MapType,
        "first" to Text("f1"), "attic" to Text("attic"), "one" to Number(1), "pins" to StaticGenericCollection(Location(52.0, 4.0), Location(52.0, 4.0))))

    /**
     * An argument starting with "{" is inserted into the args array as it stands, as a node; any
     * other is wrapped as a variable node of that name. The parsed node is then constructed and
     * evaluated with a fresh UpdatablesSet.
     */
    private fun call(name: String, vararg args: String) = NodeParser.parse(JSONObject("""{"node":"function","name":"$name","args":[${
        args.joinToString(",") { if (it.startsWith("{")) it else """{"node":"variable","name":"$it"}""" }}]}""")).construct().value(scope, UpdatablesSet())

    @Before
    fun bundle() {
        // Copies the directory holding the test manifest.json to media/park in the app's files
        // dir, the same id the map variable carries; it runs before each test.
        File(javaClass.getResource("/map/bundle/manifest.json")!!.toURI()).parentFile!!
            .copyRecursively(File(RuntimeEnvironment.getApplication().filesDir, "media/park"))
    }

    @Test
    fun levelFunctionsReadTheBundlesLevelsAndItsRoutes() {
        assertEquals(Text("First"), call("mapLevelName", "first", "map"))
        assertEquals(Text("1"), call("mapLevelAbbreviatedName", "first", "map"))
        assertEquals(Number(1), call("mapLevelFloorNumber", "first", "map"))
        assertEquals(Text("hall-1"), call("mapLevelLayer", "first", "map"))
        // For a level the bundle lacks, each of the four functions gives null rather than failing.
        for (function in listOf("mapLevelName", "mapLevelAbbreviatedName", "mapLevelFloorNumber", "mapLevelLayer")) {
            assertNull(call(function, "attic", "map"))
        }
        // The route function returns a PathNetwork tied to the map's media id.
        assertEquals("park", (call("mapIntegratedPathNetwork", "map") as PathNetwork).mediaId)
    }

    @Test
    fun clusterKeepsTheLevelItsClosureGives() {
        fun closure(result: String) = """{"node":"closure","args":["p"],"expr":{"node":"variable","name":"$result"}}"""
        // Arguments in order: the pins, a position closure returning its own argument (each
        // Location), a level closure returning the variable first, the number one, and the map.
        val clusters = call("cluster", "pins", closure("p"), closure("first"), "one", "map") as StaticGenericCollection<*>
        // Both pins sit at the same Location, so they form a single cluster, a Struct whose Level
        // member holds the level closure's result for them.
        val only = clusters.values.single() as Struct
        assertEquals(Text("f1"), only.members["Level"])
        assertEquals(2, (only.members["Elements"] as StaticGenericCollection<*>).values.size)
        // a position closure that gives no Location fails the call
        assertNull(call("cluster", "pins", closure("first"), closure("first"), "one", "map"))
    }
}
