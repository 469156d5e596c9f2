/*
 * Parses a map manifest JSON object into nested read-only values, each nested class reading its
 * own sub-object or array in its constructor. extent, bounds and textures are required; buildings
 * and colorTransformation become null when absent, as do several nested keys. All parsing happens
 * during construction, so a missing required key or malformed value makes the MapManifest
 * constructor throw instead of producing a partial manifest.
 */
package app.map

import android.graphics.Color
import app.util.JsonUtils
import com.pelvirel.maplayr.model.map.Building
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class MapManifest(manifest: JSONObject) {

    /**
     * A non-null string from JsonUtils.optString must be a well-formed UUID, or UUID.fromString
     * throws IllegalArgumentException and construction fails.
     */
    val mapId = JsonUtils.optString(manifest, "map")?.let { UUID.fromString(it) }
    val versionId = JsonUtils.optString(manifest, "version")?.let { UUID.fromString(it) }
    /**
     * getJSONObject throws JSONException when the key is missing or not an object, which is what
     * makes extent, bounds and textures required.
     */
    val extent = Extent(manifest.getJSONObject("extent"))
    val bounds = Bounds(manifest.getJSONObject("bounds"))
    val textures = Textures(manifest.getJSONObject("textures"))
    val buildings = manifest.optJSONArray("buildings")?.let { buildings ->
        Buildings(buildings)
    }
    val colorTransformation = manifest.optJSONObject("colorTransformation")?.let { colorTransformation ->
        ColorTransformation(colorTransformation)
    }

    class Extent(extent: JSONObject) {

        /**
         * Every field is required; getInt throws JSONException on a missing key or a value that
         * can't be read as an int.
         */
        val zoom = extent.getInt("zoom")
        val left = extent.getInt("left")
        val top = extent.getInt("top")
        val width = extent.getInt("width")
        val height = extent.getInt("height")
        val minZoom = extent.getInt("minZoom")
        val maxZoom = extent.getInt("maxZoom")

    }

    class Bounds(bounds: JSONObject) {

        /**
         * Read as doubles, unlike Extent's ints.
         */
        val left = bounds.getDouble("left")
        val top = bounds.getDouble("top")
        val width = bounds.getDouble("width")
        val height = bounds.getDouble("height")

    }

    class Textures(textures: JSONObject) {

        val format = textures.getString("format")
        val path = textures.getString("path")
        /**
         * The manifest stores the colour without its leading '#', so "FF336699" becomes
         * "#FF336699"; Color.parseColor accepts #RRGGBB or #AARRGGBB and throws
         * IllegalArgumentException for anything it cannot parse.
         */
        val backgroundColor = Color.parseColor("#" + textures.getString("backgroundColor"))
        /**
         * Read as an int and widened, so 256 becomes 256.0f.
         */
        val size = textures.getInt("size").toFloat()
        /**
         * An absent array leaves auxiliaryTextures or effects null rather than empty.
         */
        val auxiliaryTextures = textures.optJSONArray("auxiliaryTextures")?.let { JSONArray ->
            Layers(JSONArray)
        }
        val effects = textures.optJSONArray("effects")?.let { JSONArray ->
            Effects(JSONArray)
        }

    }

    class Buildings(buildings: JSONArray) {

        private fun parseBuildings(buildings: JSONArray): Set<Building> {
            // linkedSetOf keeps manifest order and drops any building equal to one already added,
            // so the set can hold fewer entries than the array.
            val buildingSet = linkedSetOf<Building>()

            for (index in 0 until buildings.length()) {
                // Every element must be a JSON object; getJSONObject throws otherwise.
                val jsonObject = buildings.getJSONObject(index)
                val building = Building.Parser.parse(jsonObject)

                buildingSet.add(building)
            }

            return buildingSet
        }

        val buildings = parseBuildings(buildings)

    }

    class Layers(layers: JSONArray) {

        private fun parseLayers(layers: JSONArray): List<AuxiliaryTexture> {
            // A list rather than a set: manifest order is kept and duplicates are retained.
            val auxiliaryTextures = arrayListOf<AuxiliaryTexture>()

            for (index in 0 until layers.length()) {
                val jsonObject = layers.getJSONObject(index)
                val auxiliaryTexture = AuxiliaryTexture.parse(jsonObject)

                auxiliaryTextures.add(auxiliaryTexture)
            }

            return auxiliaryTextures
        }

        val layers = parseLayers(layers)

    }

    class Effects(effects: JSONArray) {

        /**
         * Fully qualified because this nested Effects class shadows the top-level app.map.Effects
         * inside MapManifest; the whole array goes to that parser at once.
         */
        val effect = app.map.Effects.parse(effects)

    }

    class ColorTransformation(colorTransformation: JSONObject) {

        enum class ColorTransformationType
        {
            DayToNight;


            companion object {
                /**
                 * Exact, case-sensitive match; null or any other name gives null instead of an
                 * error.
                 */
                fun fromName(name: String?): ColorTransformationType?
                {
                    return when (name) {
                        "dayToNight" -> DayToNight;
                        else -> null
                    }
                }
            }
        }

        /**
         * Each subclass reads its own required numbers in its constructor, so a mode whose type is
         * known but which lacks one of them throws JSONException.
         */
        sealed class ColorTransformationMode2(private val type: ModeType) {


            enum class ModeType {
                Fixed,
                SolarAltitude,
                TimeOfDay;

                companion object {
                    fun fromName(name: String): ModeType? {
                        return when (name) {
                            "fixed" -> Fixed
                            "solarAltitude" -> SolarAltitude
                            "timeOfDay" -> TimeOfDay
                            else -> null
                        }
                    }
                }
            }

            companion object {
                /**
                 * A null object or an unknown type name yields null, but a missing "type" key
                 * throws from getString. The when is an expression over a nullable enum, so adding
                 * a ModeType constant forces a new branch here.
                 */
                fun parse(obj: JSONObject?): ColorTransformationMode2? {
                    if (obj == null) return null
                    return when (ModeType.fromName(obj.getString("type"))) {
                        null -> null
                        ModeType.Fixed -> FixedMode(obj)
                        ModeType.SolarAltitude -> SolarAltitudeMode(obj)
                        ModeType.TimeOfDay -> TimeOfDayMode(obj)
                    }
                }
            }

            class FixedMode(mode: JSONObject) : ColorTransformationMode2(ModeType.Fixed) {
                val value = mode.getDouble("value")
            }

            class SolarAltitudeMode(mode: JSONObject) : ColorTransformationMode2(ModeType.SolarAltitude) {
                val min = mode.getDouble("min")
                val max = mode.getDouble("max")
            }

            class TimeOfDayMode(mode: JSONObject) : ColorTransformationMode2(ModeType.TimeOfDay) {
                val morning = mode.getDouble("morning")
                val evening = mode.getDouble("evening")
                val duration = mode.getDouble("duration")
                /**
                 * Kept as the raw string; nothing here validates it.
                 */
                val timeZone = mode.getString("timeZone")
            }
        }

        /**
         * Same pattern as ColorTransformationMode2 with two variants: the fixed one reads "value",
         * the phase-range one reads "min" and "max".
         */
        sealed class LightsMode2(private val type: LightsModeType) {
            enum class LightsModeType {
                Fixed,
                ColorTransformationPhaseRange;

                companion object {
                    fun fromName(name: String): LightsModeType? {
                        return when (name) {
                            "fixed" -> Fixed
                            "colorTransformationPhaseRange" -> ColorTransformationPhaseRange
                            else -> null
                        }
                    }
                }
            }

            companion object {
                /**
                 * Same rules as ColorTransformationMode2.parse: null for a null object or
                 * unrecognised type, JSONException for a missing "type".
                 */
                fun parse(obj: JSONObject?): LightsMode2? {
                    if (obj == null) return null
                    return when (LightsModeType.fromName(obj.getString("type"))) {
                        null -> null
                        LightsModeType.Fixed -> FixedLightsMode(obj)
                        LightsModeType.ColorTransformationPhaseRange -> PhaseRangeLightsMode(obj)
                    }
                }
            }

            class FixedLightsMode(lightsMode: JSONObject) : LightsMode2(LightsModeType.Fixed) {
                val value = lightsMode.getDouble("value")
            }

            class PhaseRangeLightsMode(lightsMode: JSONObject) : LightsMode2(LightsModeType.ColorTransformationPhaseRange) {
                val min = lightsMode.getDouble("min")
                val max = lightsMode.getDouble("max")
            }
        }

        /**
         * All three keys are optional; an unrecognised type string gives null, and each mode is
         * null when its object is absent or its type name is unknown.
         */
        val type = ColorTransformationType.fromName(JsonUtils.optString(colorTransformation, "type"))
        val mode = ColorTransformationMode2.parse(colorTransformation.optJSONObject("mode"))
        val lightsMode = LightsMode2.parse(colorTransformation.optJSONObject("lightsMode"))
    }

}
