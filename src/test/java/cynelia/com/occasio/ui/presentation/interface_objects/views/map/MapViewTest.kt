package cynelia.com.occasio.ui.presentation.interface_objects.views.map

import android.graphics.Rect
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import app.toggle.SwitchAction
import com.pelvirel.maplayr.androidLayer.annotation.SelectableMapLayers
import com.pelvirel.maplayr.model.coordinate.ScreenPointCoordinate
import cynelia.com.occasio.actions.ActionConstructor
import cynelia.com.occasio.io.types.data.individual.Bool
import cynelia.com.occasio.ui.presentation.ObjectDefinitionFactory
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.interface_objects.views.map.annotation.MapAnnotation
import cynelia.com.occasio.update_notifications.DefaultUpdatables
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
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MapViewTest {
    private fun annotations(view: View): List<MapAnnotation> = when (view) {
        is MapAnnotation -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { annotations(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun mapFromABundleShowsItsAnnotationsOnTheirLevelAndATapSelectsOne() {
        val app = RuntimeEnvironment.getApplication()
        File(javaClass.getResource("/map/bundle/manifest.json")!!.toURI()).parentFile!!.copyRecursively(File(app.filesDir, "media/park"))
        val scope = VariableScope()
        val screen = ViewContext(SparseArray<Map<String, List<ActionConstructor>>>().apply {
            put(3, mapOf("select" to listOf(SwitchAction(JSONObject("""{"action":"switch","properties":{"variable":"picked"}}""")))))
        })
        val map = ObjectDefinitionFactory.createObjectDefinition(JSONObject("""{"id":1,"type":"map","properties":{"map":"park"},"children":[
            {"id":3,"properties":{"location":"51.9995,4.0005","level":"f1","is_selectable":true,"label":"Hall","icon_count":2}},
            {"id":4,"type":"layer","children":[{"id":5,"properties":{"location":"51.9996,4.0004"}}]}]}""")).init(scope, screen)!!
            .init(Parent { app }, null) as MapView
        val spec = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY)
        map.measure(spec, spec)
        map.layout(0, 0, 800, 800)

        val (hall, other) = annotations(map)
        assertEquals(listOf(3, 5), listOf(hall.properties.id, other.properties.id))
        val mapView = map.getChildAt(0) as com.pelvirel.maplayr.MapView
        assertEquals("f1", hall.getLevel(mapView.map!!.buildings.toSet())!!.id)
        assertNull(other.getLevel(mapView.map!!.buildings.toSet()))

        // a frame of the map places the annotation and shows its label
        hall.onDraw(mapView.createFrameContext()!!)
        map.layout(0, 0, 800, 800)
        val rect = Rect().also { hall.getHitRect(it) }
        assertTrue((hall.parent as SelectableMapLayers).handleSingleTap(ScreenPointCoordinate(rect.exactCenterX(), rect.exactCenterY()), true))
        assertTrue(hall.isSelected)
        assertEquals(true, (hall.properties.isSelected.getOptionalValue(DefaultUpdatables.INSTANCE) as Bool).value)
        assertEquals(true, (scope.getValueForVariableName("picked", DefaultUpdatables.INSTANCE) as Bool).value)
        // a tap on nothing deselects it
        assertTrue((hall.parent as SelectableMapLayers).handleSingleTap(ScreenPointCoordinate(-50f, -50f), true))
        assertFalse(hall.isSelected)
        assertEquals(false, (hall.properties.isSelected.getOptionalValue(DefaultUpdatables.INSTANCE) as Bool).value)
    }
}
