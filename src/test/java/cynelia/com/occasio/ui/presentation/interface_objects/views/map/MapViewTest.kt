/*
 * Robolectric tests of the map object, built through ObjectDefinitionFactory from JSON using a
 * test map bundle. The bundle is copied into the app's media folder under the name that the "map"
 * property gives. The first test lays the map out at 800 by 800, finds its annotation views and
 * checks which level each one sits on. It then sends taps through dispatchTouchEvent to select one
 * annotation and deselect it again; the selection shows in the view, in its isSelected property
 * and in a switch action on "select". The second test sets a user location and a destination, then
 * checks the transition points that a route into a building yields.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.map

import android.graphics.Rect
import android.os.SystemClock
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import app.toggle.SwitchAction
import cynelia.com.occasio.actions.ActionConstructor
import com.pelvirel.maplayr.model.coordinate.MapPoint
import cynelia.com.occasio.io.types.data.individual.Bool
import cynelia.com.occasio.io.types.data.individual.Location as Coordinates
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.scream.schema.collections.StaticGenericCollection
import cynelia.com.occasio.ui.presentation.ObjectDefinitionFactory
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.interface_objects.views.map.annotation.MapAnnotation
import cynelia.com.occasio.update_notifications.DefaultUpdatables
import cynelia.com.occasio.utils.Location
import cynelia.com.occasio.utils.LocationManager
import cynelia.com.occasio.variables_scope.VariableScope
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import projection.GeographicProjection
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MapViewTest {
    /**
     * Walks the view tree depth-first, so annotations come back in child order.
     */
    private fun annotations(view: View): List<MapAnnotation> = when (view) {
        is MapAnnotation -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { annotations(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun mapFromABundleShowsItsAnnotationsOnTheirLevelAndATapSelectsOne() {
        val app = RuntimeEnvironment.getApplication()
        // Finds the bundle's directory through its manifest resource and copies it to media/park,
        // so that "map":"park" resolves.
        File(javaClass.getResource("/map/bundle/manifest.json")!!.toURI()).parentFile!!.copyRecursively(File(app.filesDir, "media/park"))
        val scope = VariableScope()
        val screen = ViewContext(SparseArray<Map<String, List<ActionConstructor>>>().apply {
            put(3, mapOf("select" to listOf(SwitchAction(JSONObject("""{"action":"switch","properties":{"variable":"picked"}}""")))))
        })
        // Annotation 3 is selectable, sits on level f1 and carries the select action; annotation 5
        // sits inside a layer and has no level.
        val map = ObjectDefinitionFactory.createObjectDefinition(JSONObject("""{"id":1,"type":"map","properties":{"map":"park"},"children":[
            {"id":3,"properties":{"location":"51.9995,4.0005","level":"f1","is_selectable":true,"label":"Hall","icon_count":2}},
            {"id":4,"type":"layer","children":[{"id":5,"properties":{"location":"51.9996,4.0004"}}]}]}""")).init(scope, screen)!!
            .init(Parent { app }, null) as MapView
        val spec = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY)
        map.measure(spec, spec)
        map.layout(0, 0, 800, 800)

        val (hall, other) = annotations(map)
        // Child order puts the map's own annotation first and the layer's annotation second.
        assertEquals(listOf(3, 5), listOf(hall.properties.id, other.properties.id))
        val mapView = map.getChildAt(0) as com.pelvirel.maplayr.MapView
        // getLevel resolves the "f1" id against the map's buildings and gives null for an
        // annotation without a level.
        assertEquals("f1", hall.getLevel(mapView.map!!.buildings.toSet())!!.id)
        assertNull(other.getLevel(mapView.map!!.buildings.toSet()))

        // a frame of the map places the annotation and shows its label
        hall.onDraw(mapView.createFrameContext()!!)
        // The map is laid out again after the frame, so the hit rectangle below reflects where the
        // frame placed the annotation.
        map.layout(0, 0, 800, 800)
        val rect = Rect().also { hall.getHitRect(it) }
        // taps as the finger gives them, on the map view; the layer added after the map's own
        // annotations takes none of them, as it has nothing to select there
        fun tap(x: Float, y: Float) {
            // Sends a down and, 50 ms later, an up at the same point, then idles the looper past
            // the double-tap timeout so any tap handling delayed by that timeout runs before the
            // assertions.
            val time = SystemClock.uptimeMillis()
            map.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
            map.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
            ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 50L, TimeUnit.MILLISECONDS)
        }
        tap(rect.exactCenterX(), rect.exactCenterY())
        assertTrue(hall.isSelected)
        assertEquals(true, (hall.properties.isSelected.getOptionalValue(DefaultUpdatables.INSTANCE) as Bool).value)
        // The select action ran in the shared scope.
        assertEquals(true, (scope.getValueForVariableName("picked", DefaultUpdatables.INSTANCE) as Bool).value)
        // a tap on nothing deselects it
        tap(if (rect.centerX() < 400) 790f else 10f, if (rect.centerY() < 400) 790f else 10f)
        assertFalse(hall.isSelected)
        assertEquals(false, (hall.properties.isSelected.getOptionalValue(DefaultUpdatables.INSTANCE) as Bool).value)
    }

    @Test
    fun aRouteOntoAnUpperLevelLeavesTheOutdoorPathAtTheDoorWhereItEnds() {
        val app = RuntimeEnvironment.getApplication()
        File(javaClass.getResource("/map/bundle/manifest.json")!!.toURI()).parentFile!!.copyRecursively(File(app.filesDir, "media/park"))
        // the user stands on the map; the outdoor path runs east to the hall's door, then upstairs
        LocationManager.getInstance().setLocation(Location(0, 52.0003, 4.0004, 5f))
        val scope = VariableScope()
        // direction_to reads this one-member collection of coordinates, and direction_to_level
        // places the destination on f1.
        scope.setVariableValueForName("gates", StaticGenericCollection(Coordinates(52.00055, 4.0009)))
        val properties = ObjectDefinitionFactory.createObjectDefinition(JSONObject("""{"id":1,"type":"map","properties":{"map":"park",
            "path_network":"park","direction_from":"52.0,3.9999","direction_to":{"node":"variable","name":"gates"},"direction_to_level":"f1"}}"""))
            .init(scope, ViewContext(SparseArray()))!! as MapViewProperties
        // Only the properties are initialised with a parent; the transition points are read from
        // them, and no map view is measured or drawn.
        properties.init(Parent { app }, null)

        val points = properties.routeTransitionPoints.getOptionalValue(DefaultUpdatables.INSTANCE)!!.values
        // One point leaves the outdoor path and one enters the building, in that order.
        assertEquals(listOf(Text("out"), Text("in")), points.map { it.members["TransitionType"] })
        // The door is given in projected map coordinates and converted to latitude and longitude
        // for the comparison.
        val door = GeographicProjection.DefaultProjection.toGeographicCoordinate(MapPoint(445378.0, -6800125.0))
        for (point in points) {
            val at = point.members["Coordinates"] as Coordinates
            // Both points must sit at the door, within 1e-7 degrees.
            assertEquals(door.latitude, at.latitude, 1e-7)
            assertEquals(door.longitude, at.longitude, 1e-7)
        }
    }
}
