/*
 * Defines named JSON values, which callers create only through the Factory because the
 * implementations are private. A null value is written as JSONObject.NULL, because putting a plain
 * null into a JSONObject removes the key instead of storing it. The key therefore stays present
 * with an explicit null.
 */
package events

import org.json.JSONObject

interface Property {

    fun writeTo(jsonObject: JSONObject)

    companion object Factory {

        fun intProperty(name: String, value: Int?): Property {
            return IntProperty(name, value)
        }

        fun stringProperty(name: String, value: String?): Property {
            return StringProperty(name, value)
        }

    }

    private class StringProperty(private val propertyName: String, private val propertyValue: String?): Property {
        override fun writeTo(jsonObject: JSONObject) {
            jsonObject.put(propertyName, propertyValue ?: JSONObject.NULL)
        }
    }

    private class IntProperty(private val propertyName: String, private val propertyValue: Int?): Property {
        override fun writeTo(jsonObject: JSONObject) {
            jsonObject.put(propertyName, propertyValue ?: JSONObject.NULL)
        }
    }

}
