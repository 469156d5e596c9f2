package app.util

import org.json.JSONObject

/**
 * A missing key and a JSON null both yield null instead of throwing.
 */
internal fun JSONObject.doubleOrNull(name: String): Double? = if (this.isNull(name)) null else this.getDouble(name)

internal fun JSONObject.stringOrNull(name: String): String? = if (this.isNull(name)) null else this.getString(name)
