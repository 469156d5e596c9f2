/*
 * Tests map_info and map_zoom on a map bundle that is copied from test resources into
 * files/media/park before each test. map_info is checked through the buildings and levels it
 * reports. For map_zoom a map view is built from a JSON definition, measured and laid out at 300
 * by 300, and the camera is compared before and after each zoom mode. Fitted points must keep a 48
 * dp margin from the edges. The route mode depends on the scope variable gates, which is set
 * partway through the test.
 */
package cynelia.com.occasio.javascript.action_bridges

import android.util.SparseArray
import com.pelvirel.maplayr.model.coordinate.GeographicCoordinate
import com.pelvirel.maplayr.model.routes.Route
import cynelia.com.occasio.io.types.data.individual.Location as Coordinates
import cynelia.com.occasio.javascript.evaluate
import cynelia.com.occasio.scream.schema.Container
import cynelia.com.occasio.scream.schema.collections.StaticGenericCollection
import cynelia.com.occasio.utils.Location
import cynelia.com.occasio.utils.LocationManager
import cynelia.com.occasio.ui.presentation.ObjectDefinitionFactory
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.interface_objects.views.map.MapView
import cynelia.com.occasio.variables_scope.VariableScope
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import projection.GeographicProjection
import java.io.File

/** map_info and map_zoom called from script on the test map bundle, as the app's scripts call them. */
@RunWith(RobolectricTestRunner::class)
class MapBridgesTest {
    @Before
    fun bundle() {
        // The directory holding manifest.json is copied whole into media/park, so a map with uuid
        // 'park' resolves to it.
        File(javaClass.getResource("/map/bundle/manifest.json")!!.toURI()).parentFile!!
            .copyRecursively(File(RuntimeEnvironment.getApplication().filesDir, "media/park"))
    }

    @Test
    fun mapInfoDescribesTheBuildingsAndTheirLevels() {
        evaluate("var info = Occasio.bridge('map_info', {map: new Map({uuid: 'park'})}); var hall = info.buildings[0];")
        // The expected "hall Hall 2" is the id, the name and a count of two levels.
        assertEquals("hall Hall 2", evaluate("hall.id + ' ' + hall.name + ' ' + hall.levels.length").asString())
        // levels[1]'s fields are joined with spaces: id, name, abbreviated name, floor number and
        // layer.
        assertEquals("f1 First 1 1 hall-1", evaluate("var f = hall.levels[1];" +
            " [f.id, f.name, f.abbreviated_name, f.floor_number, f.layer].join(' ')").asString())
        // An unknown uuid, or a map object without a uuid, gives null.
        assertNull(evaluate("Occasio.bridge('map_info', {map: new Map({uuid: 'no-such-map'})})").asJavaScriptValue())
        assertNull(evaluate("Occasio.bridge('map_info', {map: {}})").asJavaScriptValue())
    }

    @Test
    fun mapZoomMovesTheCameraOntoTheAnnotationsOrTheRoute() {
        // the user stands on the map; a route on the bundle's paths is planned once the screen sets a destination
        LocationManager.getInstance().setLocation(Location(0, 52.0003, 4.0004, 5f))
        val scope = VariableScope()
        // Map id 1 has two child annotations, ids 3 and 4. direction_to reads the variable gates,
        // which stays unset until later, so at first there is no destination.
        val properties = ObjectDefinitionFactory.createObjectDefinition(JSONObject("""{"id":1,"type":"map","properties":{"map":"park","path_network":"park",
            "direction_from":"52.0,4.0","direction_to":{"node":"variable","name":"gates"},"direction_to_level":"f1"},
            "children":[{"id":3,"properties":{"location":"51.9995,4.0005"}},{"id":4,"properties":{"location":"51.9995,4.0035"}}]}"""))
            .init(scope, ViewContext(SparseArray()))!!
        val map = properties.init(Parent { RuntimeEnvironment.getApplication() }, null) as MapView
        // 300 combined with 0x40000000 (MeasureSpec.EXACTLY) forces exactly 300 pixels each way,
        // which the padding check assumes.
        map.measure(300 or 0x40000000, 300 or 0x40000000)
        map.layout(0, 0, 300, 300)
        // The first child is the library's map view, which owns the camera.
        val mapView = map.getChildAt(0) as com.pelvirel.maplayr.MapView
        // The camera is reduced to x, y and elevation so that positions compare with plain list
        // equality.
        fun camera() = mapView.createFrameContext()!!.cameraPosition.let { listOf(it.x, it.y, it.elevation) }
        // each fitted point keeps 48 dp from every edge of the view
        fun assertPadded(points: List<GeographicCoordinate>) = points.map { mapView.createFrameContext()!!.toScreenPoint(it) }.forEach {
            // edge is the point's distance to the nearest side of the 300-pixel view. The 48 dp
            // margin is converted with display density, and half a pixel is allowed for rounding.
            val edge = minOf(it.x, it.y, 300 - it.x, 300 - it.y)
            assertTrue("$it", edge >= 48 * map.resources.displayMetrics.density - 0.5f)
        }
        val start = camera()
        // scripts name the map by its id in the definition
        val view = 1
        // An unknown mode leaves the camera where it was.
        evaluate("Occasio.bridge('map_zoom', {view: $view, mode: 'sideways'})")
        assertEquals(start, camera())
        // annotations mode returns null and moves the camera to fit both children.
        assertNull(evaluate("Occasio.bridge('map_zoom', {view: $view, mode: 'annotations'})").asJavaScriptValue())
        val annotations = camera()
        assertNotEquals(start, annotations)
        assertPadded(listOf(GeographicCoordinate(51.9995, 4.0005), GeographicCoordinate(51.9995, 4.0035)))
        fun route() = evaluate("Occasio.bridge('map_zoom', {view: $view, mode: 'route'})")
        // no destination yet: no route to zoom on
        route()
        // With no destination, route mode leaves the camera where annotations mode put it.
        assertEquals(annotations, camera())
        // Setting gates to a collection with one coordinate gives the map its destination, so the
        // next route zoom has a route.
        scope.setVariableValueForName("gates", StaticGenericCollection(Coordinates(52.00055, 4.0009)))
        route()
        assertNotEquals(annotations, camera())
        // currentRoute is private, so reflection reads it. Its Route points are projected
        // coordinates, converted back to geographic ones for the padding check.
        val route = MapView::class.java.getDeclaredField("currentRoute").apply { isAccessible = true }.get(map) as Container<*>
        assertPadded((route.getOptionalValueIgnoringUpdates() as Route).points.map { GeographicProjection.DefaultProjection.toGeographicCoordinate(it) })
    }
}
