/*
 * Builds a collection view from JSON with two groups: one repeats cell 4 per member of "photos",
 * binding the member to "photo", and one always holds cell 9. The cells helper measures and lays
 * out the view at 400 by 4000 so the RecyclerView creates every row, then takes each row's cell.
 * Tests check cell order and column positions, a tap running actions in the tapped cell's own
 * scope, and which axis the layout manager scrolls along for each direction and scroll mode.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.collections

import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import app.toggle.SwitchAction
import cynelia.com.occasio.actions.ActionConstructor
import cynelia.com.occasio.io.types.data.individual.Bool
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.scream.schema.collections.StaticGenericCollection
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.interface_objects.views.collections.cell.CollectionViewCell
import cynelia.com.occasio.ui.presentation.interface_objects.views.collections.view.CollectionView
import cynelia.com.occasio.ui.presentation.interface_objects.views.collections.view.CollectionViewConstructor
import cynelia.com.occasio.ui.presentation.interface_objects.views.controls.label.Label
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition
import cynelia.com.occasio.update_notifications.DefaultUpdatables
import cynelia.com.occasio.variables_scope.VariableScope
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CollectionViewTest {
    private val parent = Parent { RuntimeEnvironment.getApplication() }

    /**
     * The properties string is spliced in as the view's own properties object, so each test sets
     * only the keys it needs.
     */
    private fun build(properties: String, scope: VariableScope, screen: ViewContext = ViewContext()) = CollectionViewConstructor().init(
        ViewObjectDefinition(JSONObject("""{"id":1,"properties":$properties,"children":[
            {"type":"collection_view_group","properties":{"collection":{"node":"variable","name":"photos"},"variable":"photo"},
             "children":[{"id":4,"type":"collection_view_cell","children":[{"type":"label","properties":{"text":{"node":"variable","name":"photo"}}}]}]},
            {"type":"collection_view_group","children":[{"id":9,"type":"collection_view_cell"}]}]}""")),
        scope, screen).init(parent, null)

    /**
     * Each RecyclerView child is a holder view whose first child is the cell; the holder's left
     * edge shows which column the cell is in.
     */
    private fun cells(view: CollectionView): List<CollectionViewCell> {
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 400, 4000)
        val list = view.recyclerView
        return (0 until list.childCount).map { (list.getChildAt(it) as ViewGroup).getChildAt(0) as CollectionViewCell }
    }

    @Test
    fun oneCellPerMemberInColumnsThenTheFixedGroup() {
        val scope = VariableScope()
        scope.setVariableValueForName("photos", StaticGenericCollection(Text("a"), Text("b"), Text("c")))
        val screen = ViewContext(SparseArray<Map<String, List<ActionConstructor>>>().apply {
            put(4, mapOf("tap" to listOf(SwitchAction(JSONObject("""{"action":"switch","properties":{"variable":"liked"}}""")))))
        })
        // Three members and two columns, with tap on cell 4 switching "liked".
        val cells = cells(build("""{"column_count":2}""", scope, screen))
        // One cell 4 per member in member order, then the fixed group's cell 9.
        assertEquals(listOf(4, 4, 4, 9), cells.map { it.properties.id })
        assertEquals(listOf("a", "b", "c"), cells.take(3).map { (it.getChildAt(0) as Label).text.toString() })
        // 400 px split into two 200 px columns: a at 0, b at 200, c wraps to 0, and cell 9 follows
        // at 200, so the fixed group continues the same grid.
        assertEquals(listOf(0, 200, 0, 200), cells.map { (it.parent as View).left })

        // Every member cell has id 4, so tapping the third runs the same tap action in that cell's
        // own scope.
        cells[2].performClick()
        assertEquals(true, (cells[2].properties.variableScope.getValueForVariableName("liked", DefaultUpdatables.INSTANCE) as Bool).value)
    }

    @Test
    fun scrollsOnlyAlongItsColumnDirectionAndNotWhenDisabled() {
        // "photos" is unset here, so the member group builds no cells; only the layout manager's
        // scroll axes are checked.
        val scope = VariableScope()
        // A vertical direction scrolls vertically and never horizontally.
        val vertical = build("""{"column_direction":"vertical"}""", scope).recyclerView.layoutManager!!
        assertTrue(vertical.canScrollVertically())
        assertFalse(vertical.canScrollHorizontally())
        // A horizontal direction with continuous scrolling scrolls horizontally only.
        val horizontal = build("""{"column_direction":"horizontal","scroll_mode":"continuous"}""", scope).recyclerView.layoutManager!!
        assertTrue(horizontal.canScrollHorizontally())
        assertFalse(horizontal.canScrollVertically())
        // Disabled scrolling stops even the column direction's own axis.
        assertFalse(build("""{"column_direction":"vertical","scroll_mode":"disabled"}""", scope).recyclerView.layoutManager!!.canScrollVertically())
    }
}
