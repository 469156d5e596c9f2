/*
 * Base class for a named event kind with a rate limit, which defaults when none is given; the name
 * is written as "eventName".
 */
package events

import org.json.JSONObject
import app.ratelimit.RateLimit

abstract class EventType<P: PropertyList>(val eventName: String, val rateLimit: RateLimit = RateLimit.createDefault()) {

    fun writeTo(jsonObject: JSONObject) {
        jsonObject.put("eventName", eventName)
    }

}
