/*
 * Checks values passing both ways between script and native code. Covers properties read from
 * script objects; native lists, dates and nulls seen by script; script classes built from named
 * members; and the wrappers for Rhino's arguments, date and error objects.
 */
package cynelia.com.occasio.javascript

import cynelia.com.occasio.io.types.data.individual.BeaconSet
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mozilla.javascript.ArgumentsJavaScriptValue
import org.mozilla.javascript.NativeDateJavaScriptValue
import org.mozilla.javascript.NativeErrorJavaScriptValue
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JavaScriptValuesTest {

    @Test
    fun scriptValuesReachNativeCode() {
        val value = evaluate("({name: 'a' + 'b', count: 3, on: true, list: [1, 'x'], when: new Date(5000), f: function (n) { return n * 2; }})")
        assertEquals("ab", JavaScriptUtils.getString(value, "name"))
        assertEquals(3, JavaScriptUtils.getNumber(value, "count")!!.toInt())
        assertEquals(true, JavaScriptUtils.getBoolean(value, "on"))
        // Array elements are read as strings, so the number 1 comes back as "1".
        assertEquals(listOf("1", "x"), JavaScriptUtils.getArray(value, "list")!!.map { it.asString() })
        assertEquals(Date(5000), JavaScriptUtils.getDate(value, "when"))
        assertEquals(8, JavaScriptUtils.getFunction(value, "f")!!.call(JavaScriptValueFactory.create(4)).asNumber()!!.toInt())
        // Keys are compared as a set, so their order does not matter.
        assertEquals(setOf("name", "count", "on", "list", "when", "f"), value.getAllProperties().keys)
        assertNull(JavaScriptUtils.getString(value, "missing"))
        assertFalse(value.hasProperty("missing"))
    }

    @Test
    fun nativeValuesReachScript() {
        val values = mapOf(
            "list" to JavaScriptValueFactory.create(listOf(JavaScriptValueFactory.create("a"), JavaScriptValueFactory.create(2))),
            "when" to JavaScriptValueFactory.create(Date(86_400_000)),
            "none" to JavaScriptValueFactory.create(),
        )
        // Script builds the result by string concatenation: 2, then "a", then the UTC day of the
        // month, then true, then the type of a missing property.
        val describe = evaluate("(function (v) { return v.list.length + v.list[0] + v.when.getUTCDate() + (v.none === null) + typeof v.other; })")
        // 86,400,000 ms is one day after the epoch, so getUTCDate gives 2 and the whole string
        // reads 2a2trueundefined.
        assertEquals("2a2trueundefined", describe.asFunction().call(JavaScriptValueFactory.create(values)).asString())
    }

    @Test
    fun namedClassesAreBuiltFromMembers() {
        // Builds an instance of the script class Color with red set to 255, which script
        // recognises as a Color.
        val colour = JavaScriptEnvironment.getInstance().createValue("Color", mapOf("red" to JavaScriptValueFactory.create(255)))
        val check = evaluate("(function (c) { return c instanceof Color && c.red === 255; })")
        assertTrue(check.asFunction().call(colour).asBoolean())
        assertEquals(255, colour.getProperty("red").asNumber()!!.toInt())
        // A Beacon the app gave a script comes back as the same set.
        val beacon = BeaconSet("2F234454-CF6D-4A0F-ADF2-F4911BA9FFA6", 1, 2)
        assertEquals(beacon, BeaconSet.CREATOR.withJavaScriptValue(beacon.createJavaScriptValue()))
    }

    @Test
    fun rhinoInternalsAreWrapped() {
        val arguments = evaluate("(function () { return arguments; })(1, 'two')")
        assertTrue(arguments is ArgumentsJavaScriptValue)
        assertEquals("two", arguments.asArray()[1].asString())
        val date = evaluate("new Date(1000)")
        assertTrue(date is NativeDateJavaScriptValue)
        assertEquals(Date(1000), date.asDate())
        val error = evaluate("new Error('boom')")
        assertTrue(error is NativeErrorJavaScriptValue)
        // An error value's text is its name and its message, as the script error gives them.
        assertEquals("Error: boom", error.toString())
    }
}
