/*
 * Checks that int and string properties with a null value are written as JSONObject.NULL rather
 * than leaving the key out.
 */
package events

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

class PropertyTest {

    @Test
    fun nullValuesStayAsJsonNull() {
        val json = JSONObject()
        Property.intProperty("zoom", 3).writeTo(json)
        Property.intProperty("level", null).writeTo(json)
        Property.stringProperty("name", null).writeTo(json)
        assertEquals(3, json.getInt("zoom"))
        assertEquals(JSONObject.NULL, json.get("level"))
        assertEquals(JSONObject.NULL, json.get("name"))
    }
}
