/*
 * Represents one recorded event and turns it into JSON. The top level holds a random "lid" and the
 * type "event". A nested "attributes" object holds the event name, an ISO-8601 timestamp and the
 * "properties" object written by the property list.
 */
package events

import java.time.Instant
import org.json.JSONObject
import app.identifiers.Uuid

class Event<P: PropertyList>(val eventType: EventType<P>, private val properties: P) {

    /**
     * Read once at construction, so the timestamp records when the event was created, not when it
     * was serialized.
     */
    val timestamp: Long = System.currentTimeMillis()
        get() = field

    private val timestampProperty: Property by lazy {
        Property.Factory.stringProperty(
            "timestamp",
            Instant.ofEpochMilli(timestamp).toString()
        )
    }

    /**
     * Generated on the first toJson call and reused afterwards, so repeated serializations carry
     * the same lid.
     */
    private val lidProperty: Property by lazy {
        Property.Factory.stringProperty("lid", Uuid().asString())
    }
    private val typeProperty: Property = Property.Factory.stringProperty("type", "event")

    fun toJson(): JSONObject {
        val jsonObject = JSONObject()
        lidProperty.writeTo(jsonObject)
        typeProperty.writeTo(jsonObject)
        val attributes = JSONObject()
        eventType.writeTo(attributes)
        timestampProperty.writeTo(attributes)
        properties.writeTo(attributes)
        jsonObject.put("attributes", attributes)

        return jsonObject
    }

}
