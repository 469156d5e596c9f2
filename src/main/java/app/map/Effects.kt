/*
 * Parses a JSON array of effect objects into optional reflection, lighting and normal map paths.
 * Each entry needs a "type", and a known type also needs a "path". Unknown types are skipped, and
 * when a type repeats, the last entry wins.
 */
package app.map

import org.json.JSONArray
import org.json.JSONException

data class Effects(val reflectionsPath: String?, val lightingPath: String?, val normalsPath: String?) {
    /**
     * These value strings are the exact "type" texts that parse matches.
     */
    enum class EffectType(val value: String) {
        Lighting("lighting"),
        Reflections("reflections"),
        Normals("normals")
    }

    companion object {
        @Throws(JSONException::class)
        fun parse(effects: JSONArray): Effects {
            var reflections: String? = null
            var lighting: String? = null
            var normal: String? = null

            for (i in 0 until effects.length()) {
                val effect = effects.getJSONObject(i)
                when (effect.getString("type")) {
                    EffectType.Lighting.value -> lighting = effect.getString("path")
                    EffectType.Reflections.value -> reflections = effect.getString("path")
                    EffectType.Normals.value -> normal = effect.getString("path")
                }
            }

            return Effects(reflectionsPath = reflections, lightingPath = lighting, normalsPath = normal)
        }
    }
}
