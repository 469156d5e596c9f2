/*
 * Converts between JSON arrays and string lists, and parcels a nullable JSONObject as an int flag
 * (0 null, 1 present) plus its text; readJsonObject must meet exactly what writeJsonObject wrote.
 */
package app.json

import android.os.Parcel
import org.json.JSONArray
import org.json.JSONObject
import java.util.Collections

object JsonConverters {

    @JvmStatic
    fun toStringList(array: JSONArray?): List<String>? {
        if (array == null) return null

        // Positions for which optString gives null are dropped, and the result is wrapped
        // read-only.
        val list = (0 until array.length()).mapNotNull { position ->
            array.optString(position, null)
        }
        return Collections.unmodifiableList(list)
    }

    @JvmStatic
    fun readJsonObject(parcel: Parcel): JSONObject? {
        return when (parcel.readInt()) {
            0 -> null
            1 -> JSONObject(parcel.readString() ?: "")
            else -> throw IllegalArgumentException("Invalid flag.")
        }
    }

    @JvmStatic
    fun toJsonArray(list: List<String>?): JSONArray? {
        if (null == list) return null
        val array = JSONArray()
        // Empty strings are dropped, so ["a", "", "b"] becomes ["a", "b"] and does not round-trip
        // unchanged.
        list.filter { !it.isNullOrEmpty() }.forEach { array.put(it) }
        return array
    }

    @JvmStatic
    fun writeJsonObject(parcel: Parcel, obj: JSONObject?) {
        if (obj == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(obj.toString())
        }
    }
}
