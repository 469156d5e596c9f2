/*
 * Robolectric test of a table view built from nested JSON. The table holds a group repeated once
 * per member of the "rides" collection, followed by a fixed group with one cell. The collection
 * lives in a VariableScope and is bound by a variable node, so replacing it must rebuild the rows.
 * rows() forces a layout so the RecyclerView creates its row views, and each assertion then reads
 * the title, subtitle or accessory from the StandardRecyclerViewCell inside a row.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.list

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
import cynelia.com.occasio.ui.presentation.interface_objects.views.list.cell.standard.StandardRecyclerViewCell
import cynelia.com.occasio.ui.presentation.interface_objects.views.list.view.RecycleListView
import cynelia.com.occasio.ui.presentation.interface_objects.views.list.view.RecycleListViewConstructor
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition
import cynelia.com.occasio.update_notifications.DefaultUpdatables
import cynelia.com.occasio.variables_scope.VariableScope
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TableTest {
    /**
     * Cell 5 in the first group takes its title from "ride", the per-member variable that group
     * declares; cell 6 has a literal title and subtitle.
     */
    private val table = """{"id":1,"type":"table","children":[
        {"type":"table_group","properties":{"collection":{"node":"variable","name":"rides"},"variable":"ride"},
         "children":[{"id":5,"type":"standard_table_cell","properties":{"title":{"node":"variable","name":"ride"},"accessory_mode":"disclosure"}}]},
        {"type":"table_group","children":[{"id":6,"type":"standard_table_cell","properties":{"title":"More","subtitle":"all rides"}}]}]}"""

    private fun rows(view: RecycleListView): List<StandardRecyclerViewCell> {
        val list = view.recyclerView
        // A RecyclerView creates child views only during layout; the 4000-pixel height gives room
        // for every row to be laid out at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 400, 4000)
        // Each row is a wrapper whose first child is the cell.
        return (0 until list.childCount).map { (list.getChildAt(it) as ViewGroup).getChildAt(0) as StandardRecyclerViewCell }
    }

    @Test
    fun oneRowPerMemberThenTheFixedGroupAndRowsFollowTheCollection() {
        val scope = VariableScope()
        scope.setVariableValueForName("rides", StaticGenericCollection(Text("Coaster"), Text("Wheel")))
        val screen = ViewContext(SparseArray<Map<String, List<ActionConstructor>>>().apply {
            // The action is attached to cell id 5, the repeated cell, so every generated row
            // carries the tap action.
            put(5, mapOf("tap" to listOf(SwitchAction(JSONObject("""{"action":"switch","properties":{"variable":"picked"}}""")))))
        })
        val view = RecycleListViewConstructor().init(ViewObjectDefinition(JSONObject(table)), scope, screen)
            .init(Parent { RuntimeEnvironment.getApplication() }, null)

        var rows = rows(view)
        // Two members give two repeated rows, followed by the single row of the fixed group.
        assertEquals(listOf("Coaster", "Wheel", "More"), rows.map { it.titleView.text.toString() })
        // An accessory_mode of "disclosure" shows the single right-pointing angle quotation mark.
        assertEquals("\u203A", rows[0].accessoryView.text.toString())
        // A cell without a subtitle hides its subtitle view.
        assertEquals(View.GONE, rows[0].subtitleView.visibility)
        assertEquals("all rides", rows[2].subtitleView.text.toString())

        rows[1].performClick()
        // The flip is read from the row's own variable scope, the one that binds "ride" for this
        // member, and not from the outer scope.
        assertEquals(true, (rows[1].properties.variableScope.getValueForVariableName("picked", DefaultUpdatables.INSTANCE) as Bool).value)

        // Replacing the collection with a single member must drop a row on the next layout, while
        // the fixed group stays last.
        scope.setVariableValueForName("rides", StaticGenericCollection(Text("Drop")))
        rows = rows(view)
        assertEquals(listOf("Drop", "More"), rows.map { it.titleView.text.toString() })
    }
}
