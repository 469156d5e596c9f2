/*
 * Builds a texture record from a JSON layer object, where the string "id" and "path" keys are
 * required and effects are optional.
 */
package app.map

import org.json.JSONException
import org.json.JSONObject

data class AuxiliaryTexture(val id: String, val path: String, val effects: Effects?) {
    companion object {
        @Throws(JSONException::class)
        fun parse(layer: JSONObject): AuxiliaryTexture {
            val textureId = layer.getString("id")
            val path = layer.getString("path")

            // A missing or non-array "effects" value leaves effects null instead of throwing.
            val effectArray = layer.optJSONArray("effects")
            val effects = effectArray?.let { Effects.parse(it) }
            return AuxiliaryTexture(id = textureId, path = path, effects = effects)
        }
    }
}
