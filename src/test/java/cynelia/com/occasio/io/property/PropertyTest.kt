/*
 * Checks how Property and DynamicProperty hand values to appliers registered through
 * ApplierContainer. An applier gets the current value at once and each later change, until
 * clearAll detaches it. A Property bound to a variable node reapplies when that variable changes,
 * and changes made inside runAndNotify apply only once.
 */
package cynelia.com.occasio.io.property

import cynelia.com.occasio.io.types.data.individual.Colour
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.update_notifications.DefaultUpdatables
import cynelia.com.occasio.update_notifications.UpdateTracker
import cynelia.com.occasio.variables_scope.VariableScope
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PropertyTest {

    /**
     * title is a variable node that reads x; tint is an ARGB hex string without '#', and bad,
     * which has '#', is the malformed case.
     */
    private val json = JSONObject("""{"title": {"node": "variable", "name": "x"}, "tint": "FF336699", "bad": "#FF3366"}""")

    @Suppress("UNCHECKED_CAST")
    private fun title(scope: VariableScope) = Property(Text.CREATOR, json, "title", scope) as Property<Text>

    @Test
    fun reappliesWhenTheVariableItReadChanges() {
        val scope = VariableScope(null, mapOf("x" to Text("a")))
        val seen = mutableListOf<String?>()
        val container = ApplierContainer()
        container.apply(title(scope), SingleApplier<Text> { seen.add(it?.value) })
        scope.setVariableValueForName("x", Text("b"))
        container.clearAll()
        scope.setVariableValueForName("x", Text("c"))
        // c never arrives, because clearAll dropped the applier before the third value was set.
        assertEquals(listOf("a", "b"), seen)
    }

    @Test
    fun updatesInsideRunAndNotifyApplyOnceAfterwards() {
        val scope = VariableScope(null, mapOf("x" to Text("a")))
        val seen = mutableListOf<String?>()
        ApplierContainer().apply(title(scope), SingleApplier<Text> { seen.add(it?.value) })
        UpdateTracker.current().runAndNotify {
            scope.setVariableValueForName("x", Text("b"))
            scope.setVariableValueForName("x", Text("c"))
        }
        // b is skipped because inside runAndNotify only the final value is applied, once the block
        // ends.
        assertEquals(listOf("a", "c"), seen)
    }

    @Test
    fun primitiveValuesResolveAndMalformedOnesAreAbsent() {
        assertEquals(0xFF336699.toInt(), (Property(Colour.CREATOR, json, "tint", null).asObject() as Colour).color)
        // The '#' makes the colour unreadable, so the property yields null instead of throwing.
        assertNull(Property(Colour.CREATOR, json, "bad", null).getOptionalValue(DefaultUpdatables.INSTANCE))
        assertNull(Property(Colour.CREATOR, json, "missing", null).asObject())
    }

    @Test
    fun dynamicPropertyNotifiesOnlyOnChange() {
        val property = DynamicProperty("d", Text("a"))
        val seen = mutableListOf<String?>()
        ApplierContainer().apply(property, SingleApplier<Text> { seen.add(it?.value) })
        // setValue returns false for a value equal to the current one, and appliers are not called
        // again.
        assertFalse(property.setValue(property.getOptionalValue(DefaultUpdatables.INSTANCE)))
        property.setValue(Text("b"))
        assertEquals(listOf("a", "b"), seen)
    }
}
