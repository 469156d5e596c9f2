/*
 * Checks that ComputedPropertyHolder evaluates its node once and returns that same object until a
 * variable it read changes. The change then notifies the observers added to its updateManager, and
 * the next read evaluates the node again.
 */
package cynelia.com.occasio.scream.schema

import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.scream.nodes.NodeParser
import cynelia.com.occasio.update_notifications.Observer
import cynelia.com.occasio.update_notifications.UpdatablesSet
import cynelia.com.occasio.variables_scope.VariableScope
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ComputedPropertyHolderTest {

    @Test
    fun cachesUntilAValueItReadChangesThenTellsItsReaders() {
        val scope = VariableScope(null, mapOf("x" to Text("a")))
        val holder = ComputedPropertyHolder("name", NodeParser.parse(JSONObject("""{"node":"variable","name":"x"}""")), scope)
        val first = holder.getComputedProperty(UpdatablesSet())
        // A second read with nothing changed returns the very same instance, not an equal copy.
        assertSame(first, holder.getComputedProperty(UpdatablesSet()))
        var told = 0
        val reader = object : Observer() { override fun update() { told++ } }
        holder.updateManager.add(reader)
        // Setting x tells the reader exactly once, and the next read gives the new value b.
        scope.setVariableValueForName("x", Text("b"))
        assertEquals(1, told)
        assertEquals("b", (holder.getComputedProperty(UpdatablesSet()) as Text).value)
    }
}
