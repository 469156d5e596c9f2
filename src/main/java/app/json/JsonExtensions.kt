/*
 * Adds JSONObject lookups that return null for an absent key instead of throwing, plus
 * pretty-printing with a four-space indent that yields a fixed marker on failure.
 */
package app.json

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

fun JSONObject.getBooleanOrNull(key: String): Boolean? {
    // Only absence maps to null; a present key whose value cannot be read as the type still throws
    // JSONException.
    return if (this.has(key)) getBoolean(key) else null
}

fun JSONObject.getIntOrNull(key: String): Int? {
    return if (this.has(key)) getInt(key) else null
}

fun JSONObject.getStringOrNull(key: String): String? {
    return if (this.has(key)) getString(key) else null
}

fun JSONObject.getStringList(key: String): List<String>? {
    val array = this.optJSONArray(key)
    return JsonConverters.toStringList(array)
}

fun JSONArray.toPrettyString(): String {
    return try {
        toString(4)
    } catch (e: JSONException) {
        "PARSING_ERROR"
    }
}

fun JSONObject.toPrettyString(): String {
    return try {
        toString(4)
    } catch (e: JSONException) {
        "PARSING_ERROR"
    }
}
