/*
 * Checks the JSON helpers: JsonConverters moving data between lists, JSON arrays and Parcels, the
 * optional getter extensions on JSONObject, and toPrettyString. The Parcel test depends on reads
 * following the same order as writes, with the data position reset to 0 between the two.
 */
package app.json

import android.os.Parcel
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JsonTest {

    @Test
    fun toJsonArrayDropsEmptyStringsAndConvertsBack() {
        // The empty string is left out of the array, so the round trip gives two items back; a
        // null array converts to null.
        val array = JsonConverters.toJsonArray(listOf("a", "", "b"))
        assertEquals("[\"a\",\"b\"]", array.toString())
        assertEquals(listOf("a", "b"), JsonConverters.toStringList(array))
        assertNull(JsonConverters.toStringList(null))
    }

    @Test
    fun jsonObjectSurvivesAParcel() {
        val parcel = Parcel.obtain()
        JsonConverters.writeJsonObject(parcel, JSONObject("{\"a\":1}"))
        // A null object is written as well and reads back as null, so the following value stays in
        // line.
        JsonConverters.writeJsonObject(parcel, null)
        parcel.writeInt(7)
        parcel.setDataPosition(0)
        assertEquals(1, JsonConverters.readJsonObject(parcel)!!.getInt("a"))
        assertNull(JsonConverters.readJsonObject(parcel))
        try {
            // The third read meets the plain int 7, which readJsonObject rejects with
            // IllegalArgumentException.
            JsonConverters.readJsonObject(parcel)
            fail()
        } catch (expected: IllegalArgumentException) {
        }
        parcel.recycle()
    }

    @Test
    fun optionalGettersGiveNullOnlyForMissingKeys() {
        val json = JSONObject("{\"n\":3,\"s\":\"x\",\"flag\":\"maybe\",\"list\":[\"p\",\"q\"]}")
        assertEquals(3, json.getIntOrNull("n"))
        assertNull(json.getIntOrNull("missing"))
        assertEquals("x", json.getStringOrNull("s"))
        assertEquals(listOf("p", "q"), json.getStringList("list"))
        // getStringList gives null for a key whose value is not an array. getBooleanOrNull, by
        // contrast, throws on a string it cannot read as a boolean, so for it null means only a
        // missing key.
        assertNull(json.getStringList("s"))
        try {
            json.getBooleanOrNull("flag")
            fail()
        } catch (expected: JSONException) {
        }
    }

    @Test
    fun prettyStringIndentsFourSpaces() {
        assertEquals("[\n    1\n]", JSONArray("[1]").toPrettyString())
        assertEquals("{\n    \"a\": 1\n}", JSONObject("{\"a\":1}").toPrettyString())
    }
}
