/*
 * Writes the common properties first and this list's own properties second, under "properties". An
 * own property with the same key replaces the common one.
 */
package events

import org.json.JSONObject

open class PropertyList(private vararg val properties: Property) {

    fun writeTo(jsonObject: JSONObject) {
        val propertiesObject = JSONObject()
        CommonProperties.writeTo(propertiesObject)
        properties.forEach { property -> property.writeTo(propertiesObject) }
        jsonObject.put("properties", propertiesObject)
    }

}
