/*
 * Checks how script values are read with defaults, how record ids and other objects become script
 * values, and which values a function listener passes on.
 */
package cynelia.com.occasio.javascript

import cynelia.com.occasio.scream.schema.RecordIdentifier
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JavaScriptRulesTest {

    @Test
    fun nullAndUndefinedPropertiesTakeTheDefault() {
        val value = evaluate("({none: null, some: 'x'})")
        assertEquals("d", JavaScriptUtils.getString(value, "none", "d"))
        // A null property and an absent one both give the default; only a real value replaces it.
        assertEquals("d", JavaScriptUtils.getString(value, "missing", "d"))
        assertEquals("x", JavaScriptUtils.getString(value, "some", "d"))
        val nulls = JavaScriptUtils.generateMapOfNulls(listOf("statusCode", "body"))
        assertNull(JavaScriptUtils.getJSValue(nulls, "body"))
        // Every named key is kept, each with a null value.
        assertEquals(mapOf("statusCode" to null, "body" to null), JavaScriptUtils.mapToJavaValues(nulls))
    }

    @Test
    fun recordIdsBecomeNumbersOrStringsAndOtherTypesAreRefused() {
        val uuid = UUID.randomUUID()
        assertEquals(7, JavaScriptValueFactory.create(RecordIdentifier.IDType.Numeric(7) as Any).asNumber())
        assertEquals(uuid.toString(), JavaScriptValueFactory.create(RecordIdentifier.IDType.Uuid(uuid) as Any).asString())
        // A type the factory has no case for ends in a class cast failure.
        assertThrows(ClassCastException::class.java) { JavaScriptValueFactory.create(StringBuilder("x") as Any) }
    }

    @Test
    fun functionListenerHandsOnOnlyStrings() {
        val heard = mutableListOf<String>()
        evaluate("(function (listener) { listener(42); listener('https://a'); listener(); })")
            .asFunction().call(JavaScriptValueFactory.create(JavaScriptFunctionListener { heard.add(it) } as Any))
        // A number and a missing argument each arrive as the empty string; only a string is handed
        // on as given.
        assertEquals(listOf("", "https://a", ""), heard)
    }
}
