/*
 * Reads a field as null when it is absent or JSON null, otherwise as its typed value.
 */
package app.util

import org.json.JSONObject

object JsonUtils {

    fun optDouble(json: JSONObject, name: String): Double? = if (json.isNull(name)) null else json.getDouble(name)

    fun optString(json: JSONObject, name: String): String? = if (json.isNull(name)) null else json.getString(name)
}
