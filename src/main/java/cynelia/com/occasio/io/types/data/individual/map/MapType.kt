/*
 * Resolves a map media reference, identified only by its media id, into a renderable map. getMap
 * first fetches the media item and its JSON manifest. With a manifest it builds the map from the
 * declared bounds, zoom levels, tile formatting and optional lighting; without one it loads the
 * item's directory as a map bundle. The manifest and the map are cached in fields, each with its
 * own updatables set, and these sets are merged into every caller's set so callers learn of the
 * dependencies even on cache hits; clearCachedItem drops both caches. Instances are built,
 * parcelled and exposed to JavaScript through the media id alone.
 */
package cynelia.com.occasio.io.types.data.individual.map

import android.os.Parcel
import android.util.Range
import cynelia.com.occasio.BaseOccasioApplication
import cynelia.com.occasio.io.types.Creator
import cynelia.com.occasio.io.types.PrimitiveWrapper
import cynelia.com.occasio.io.types.data.individual.Colour
import cynelia.com.occasio.io.types.data.media.MediaDataType
import cynelia.com.occasio.io.types.data.media.MediaItem
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType
import cynelia.com.occasio.javascript.JavaScriptEnvironment
import cynelia.com.occasio.javascript.JavaScriptValue
import cynelia.com.occasio.javascript.JavaScriptValueFactory
import cynelia.com.occasio.logging.Logger
import cynelia.com.occasio.ui.presentation.interface_objects.views.map.MediaItemBitmapTileSource
import cynelia.com.occasio.update_notifications.IUpdatables
import cynelia.com.occasio.update_notifications.UpdatablesSet
import cynelia.com.occasio.utils.Location
import com.pelvirel.maplayr.model.coordinate.GeographicCoordinate
import com.pelvirel.maplayr.model.map.Map
import com.pelvirel.maplayr.model.map.MapBundleException
import com.pelvirel.maplayr.model.opengl.colortransformation.ColorTransformationMode
import com.pelvirel.maplayr.model.opengl.colortransformation.LightsMode
import java.util.TimeZone
import app.util.JsonUtils
import app.map.BundleSource
import app.map.CoordinateBounds
import app.map.MapBuilder
import app.map.Terrain
import app.map.TerrainRenderer
import maps.MapUtils
import storage.Directories
import org.json.JSONObject
import pairs.PairFactory
import projection.GeographicProjection
import app.tile.RootIndices

class MapType private constructor(mediaId: String) : MediaDataType<MapType>(mediaId) {

    /**
     * Parsed manifest cached by loadManifest; it stays null after a failed parse, so each later
     * call tries again.
     */
    private var manifest: Manifest? = null
    /**
     * Collects dependencies registered while fetching the media item for the manifest;
     * clearCachedItem replaces it with a new set.
     */
    private var itemUpdatables: IUpdatables = UpdatablesSet()

    /**
     * Returns the cached map or builds it on first use. mapUpdatables receives the media item's
     * dependencies and, through loadManifest, the manifest's, and is then copied into the caller's
     * set on every call, including cache hits. If the media item is missing or the bundle fails to
     * load, map stays null and the next call retries.
     */
    fun getMap(updatables: IUpdatables): Map? {
        if (map == null) {
            val mediaItem = getMediaItem(mapUpdatables)
            val manifest = loadManifest(mapUpdatables)
            if (mediaItem != null) {
                if (manifest != null) {
                    map = createMap(manifest, mediaItem)
                } else {
                    // Without a manifest the media item is loaded as a map bundle
                    map = try {
                        // Items held in binary directory storage are read through the
                        // application's asset source; all others are read as files from their
                        // directory.
                        if (mediaItem.storage is Directories.BinaryDirectory) {
                            Map.load(BundleSource.AssetBundleSource(BaseOccasioApplication.context, mediaItem.directory))
                        } else {
                            Map.load(BundleSource.FileBundleSource(mediaItem.directory))
                        }
                    } catch (e: MapBundleException) {
                        null
                    }
                }
            }
        }

        updatables.addAll(mapUpdatables)

        return map
    }

    /**
     * Builds a map from manifest values. The manifest bounds are converted to projected points for
     * the map's coordinate bounds, and the same two corners are turned into tile indices at the
     * minimum zoom to size the root tile grid.
     */
    private fun createMap(manifest: Manifest, mediaItem: MediaItem): Map {
        val zoomLevels = manifest.zoomLevels
        val bounds = manifest.bounds
        val tileFormatting = manifest.tileFormatting

        val geographicProjection = GeographicProjection.DefaultProjection
        val topLeftCoordinate = geographicProjection.toMapPoint(GeographicCoordinate(bounds.top, bounds.left))
        // Holds the bottom-right corner, built from the bottom latitude and right longitude, and
        // is used as that corner below.
        val bottomLeftCoordinate = geographicProjection.toMapPoint(GeographicCoordinate(bounds.bottom, bounds.right))

        val topLeftTile = topLeftCoordinate.tileIndex(zoomLevels.minZoom)
        val bottomRightTile = bottomLeftCoordinate.tileIndex(zoomLevels.minZoom)
        val lighting = manifest.lighting

        // The root grid size includes both corner tiles, so corner tiles at x 3 and 5 give a width
        // of 5 - 3 + 1 = 3 tiles. The gradient renderer is used only when lighting is present. The
        // reflections and lighting formats, when given, are passed to the tile source alongside
        // the base tile format.
        val map = MapBuilder.create(coordinateBounds = CoordinateBounds(topLeftCoordinate, bottomLeftCoordinate), defaultTerrain = Terrain(tileFormatting.backgroundColor.color, tileFormatting.tileSize.toFloat(), RootIndices(topLeftTile, bottomRightTile.x - topLeftTile.x + 1, bottomRightTile.y - topLeftTile.y + 1), zoomLevels.maxZoom, MediaItemBitmapTileSource(mediaItem, tileFormatting.format, manifest.reflections?.format, lighting?.format), if (lighting == null || lighting.format == null) null else TerrainRenderer.GradientTerrain), colorTransformationMode = if (lighting != null) {
            // Mode is sealed and both of its variants are handled, so the when needs no else
            // branch.
            when (val mode = lighting.mode) {
                is Manifest.Lighting.Mode.TimeOfDay -> {
                    ColorTransformationMode.TimeOfDay(mode.morning.toFloat(), mode.evening.toFloat(), mode.duration.toFloat(), TimeZone.getTimeZone(mode.timeZone))
                }

                is Manifest.Lighting.Mode.SolarAltitude -> {
                    ColorTransformationMode.SolarAltitude(mode.min.toFloat(), mode.max.toFloat())
                }
            }
        } else null, lightsMode = lighting?.lightPhase?.let {
            // When light_phase is set, lights are active from that phase upward with no upper
            // limit; for example, 0.5 gives the range 0.5 to positive infinity. Without it, no
            // lights mode is set.
            LightsMode.ColorTransformationPhaseRange(Range<Float>(it.toFloat(), Float.POSITIVE_INFINITY))
        })

        return map
    }

    /**
     * Parses and caches the media item's JSON manifest. A missing item, a missing manifest and a
     * parse error each leave a breadcrumb and return null; any exception from Manifest, such as
     * one for a missing required key, is caught. itemUpdatables is merged into the caller's set
     * whatever the outcome.
     */
    private fun loadManifest(updatables: IUpdatables): Manifest? {
        if (manifest == null) {
            val mediaItem = getMediaItem(itemUpdatables)
            if (mediaItem != null) {
                val manifestJSON = mediaItem.manifest
                if (manifestJSON != null) {
                    manifest = try {
                        Manifest(manifestJSON)
                    } catch (e: Exception) {
                        Logger.leaveBreadcrumb("MapType | mediaItem manifest failed to parse for reference: ${mediaId}: $e")
                        null
                    }
                } else {
                    Logger.leaveBreadcrumb("MapType | mediaItem manifest is null for reference: ${mediaId}")
                }
            } else {
                Logger.leaveBreadcrumb("MapType | mediaItem is null for reference: ${mediaId}")
            }
        }

        updatables.addAll(itemUpdatables)

        return manifest
    }

    /**
     * Equality depends only on the media id, through isEqualTo.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is MapType) {
            isEqualTo(other)
        } else {
            false
        }
    }

    override fun isEqualTo(type: MapType?): Boolean {
        return type != null && mediaId == type.mediaId
    }

    /**
     * Exposes the map to JavaScript as a "Map" object whose "uuid" property is the media id, the
     * same property CREATOR.with reads back.
     */
    override fun createJavaScriptValue(): JavaScriptValue {
        return JavaScriptEnvironment.getInstance().createValue("Map", MapUtils.toMap(
                PairFactory.create("uuid", JavaScriptValueFactory.create(mediaId))
        ))
    }

    /**
     * Only the media id is parcelled, so the manifest and the map are rebuilt after unparcelling.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(mediaId)
    }

    /**
     * Resets both caches and replaces both updatables sets, so the next getMap or loadManifest
     * call fetches the media item again and rebuilds from scratch.
     */
    override fun clearCachedItem() {
        super.clearCachedItem()

        manifest = null
        itemUpdatables = UpdatablesSet()

        map = null
        mapUpdatables = UpdatablesSet()
    }

    /**
     * Reports whether a location falls inside the map's coordinate bounds, comparing in projected
     * map space with inclusive edges. A null location, or a map that cannot be loaded, gives
     * false. A non-null location still triggers a map load, which adds the map's updatables to the
     * caller's set.
     */
    fun containsLocation(location: Location?, updatables: IUpdatables): Boolean {
        return if (location != null) {
            val geographicProjection = GeographicProjection.DefaultProjection
            val coordinate = geographicProjection.toMapPoint(GeographicCoordinate(location.latitude, location.longitude))
            // The point must lie between the top-left and bottom-right corners on both axes
            getMap(updatables)?.coordinateBounds?.let {
                (it.topLeft.x <= coordinate.x) and (coordinate.x <= it.bottomRight.x) and
                        (it.topLeft.y <= coordinate.y) and (coordinate.y <= it.bottomRight.y)
            } ?: false
        } else {
            false
        }
    }

    /**
     * Dependencies gathered while loading the map, including those of the manifest; getMap merges
     * them into each caller's set.
     */
    private var mapUpdatables: IUpdatables = UpdatablesSet()
    private var map: Map? = null

    companion object {
        /**
         * Parcelable entry point. Creation from a parcel, from a JavaScript value or from a
         * primitive always goes through the single inner creator, with a string wrapper holding
         * the media id.
         */
        @JvmField
        val CREATOR = object : Creator.Data<MapType>() {
            private val creator = object : Creator.CachedCreator<MapType>() {
                // Accepts only a string primitive, taken as the media id; any other wrapper throws
                // IncorrectPrimitiveType.
                override fun create(wrapper: PrimitiveWrapper<*>): MapType {
                    if (wrapper is PrimitiveWrapper.String) {
                        return MapType(wrapper.value)
                    } else {
                        throw IncorrectPrimitiveType()
                    }
                }
            }

            override fun createFromParcel(source: Parcel?): MapType? {
                // A null parcel, or a null string read from it, yields null instead of an
                // instance.
                return source?.readString()?.let {
                    creator.withPrimitive(PrimitiveWrapper.String(it))
                }
            }

            override fun newArray(size: Int): Array<MapType?> {
                return arrayOfNulls(size)
            }

            // Reads the "uuid" property written by createJavaScriptValue. A missing property gives
            // null, and a ClassCastException during conversion is also turned into null.
            override fun with(javaScriptValue: JavaScriptValue): MapType? {
                return try {
                    javaScriptValue.getProperty("uuid")?.asString()?.let {
                        creator.withPrimitive(PrimitiveWrapper.String(it))
                    }
                } catch (e: ClassCastException) {
                    null
                }
            }

            override fun withPrimitive(wrapper: PrimitiveWrapper<*>): MapType {
                return creator.withPrimitive(wrapper)
            }
        }

        /**
         * Parses the manifest eagerly. getJSONObject, getInt, getDouble and getString throw
         * JSONException when a required key is missing or has the wrong type, and loadManifest
         * catches it. Reflections and lighting are optional and are null when absent or
         * incomplete.
         */
        class Manifest(manifestJSON: JSONObject) {
            val zoomLevels: ZoomLevels = ZoomLevels(manifestJSON.getJSONObject("zoom_level"))
            val bounds: Bounds = Bounds(manifestJSON.getJSONObject("bounds"))
            /**
             * The tile formatting keys are read from the top level of the manifest, not from a
             * nested object.
             */
            val tileFormatting: TileFormatting = TileFormatting(manifestJSON)
            val reflections = manifestJSON.optJSONObject("reflections")?.let { Reflections.parse(it) }
            val lighting = manifestJSON.optJSONObject("lighting")?.let { Lighting.parse(it) }

            class ZoomLevels(zoomLevelsJSON: JSONObject) {
                val minZoom: Int = zoomLevelsJSON.getInt("min")
                val maxZoom: Int = zoomLevelsJSON.getInt("max")
            }

            class Bounds(boundsJSON: JSONObject) {
                val top: Double = boundsJSON.getDouble("top")
                val left: Double = boundsJSON.getDouble("left")
                val bottom: Double = boundsJSON.getDouble("bottom")
                val right: Double = boundsJSON.getDouble("right")
            }

            class TileFormatting(tileFormattingJSON: JSONObject) {
                /**
                 * The colour string is passed through Colour's creator, and the result is cast to
                 * Colour.
                 */
                val backgroundColor: Colour = Colour.CREATOR.withPrimitive(PrimitiveWrapper.String(tileFormattingJSON.getString("background_color"))) as Colour
                val format: String = tileFormattingJSON.getString("format")
                val tileSize: Int = tileFormattingJSON.getInt("tile_size")
            }

            class Reflections(val format: String) {
                companion object {
                    fun parse(reflectionsJSON: JSONObject): Reflections? {
                        // Null when "format" is absent, which makes the whole reflections entry
                        // null.
                        return JsonUtils.optString(reflectionsJSON, "format")?.let { Reflections(it) }
                    }
                }
            }

            class Lighting(val format: String, val mode: Mode, val lightPhase: Double?) {
                companion object {
                    /**
                     * Returns null when "format" is missing, or when neither a "solar_altitude"
                     * nor a "time_of_day" object yields a mode; the return inside the elvis exits
                     * parse itself. light_phase stays optional.
                     */
                    fun parse(lightingJSON: JSONObject): Lighting? {
                        // Solar altitude takes precedence over time of day
                        return JsonUtils.optString(lightingJSON, "format")?.let {
                            Lighting(it, Mode.SolarAltitude.parse(lightingJSON)
                                    ?: Mode.TimeOfDay.parse(lightingJSON) ?: return null,
                                    JsonUtils.optDouble(lightingJSON, "light_phase"))
                        }
                    }
                }

                sealed interface Mode {
                    data class SolarAltitude(
                            val min: Double,
                            val max: Double
                    ) : Mode {
                        companion object {
                            fun parse(json: JSONObject): SolarAltitude? {
                                // Null when the object is absent; once the object exists, both min
                                // and max are required.
                                return json.optJSONObject("solar_altitude")?.let {
                                    SolarAltitude(it.getDouble("min"), it.getDouble("max"))
                                }
                            }
                        }
                    }

                    data class TimeOfDay(
                            val morning: Double,
                            val evening: Double,
                            val duration: Double,
                            val timeZone: String
                    ) : Mode {
                        companion object {
                            /**
                             * Requires a "timeZone" string inside "time_of_day", and the mode is
                             * null without it; the three numbers are required and throw when
                             * missing. The zone id is later passed to TimeZone.getTimeZone, which
                             * falls back to GMT for ids it does not recognise.
                             */
                            fun parse(json: JSONObject): TimeOfDay? {
                                return json.optJSONObject("time_of_day")?.let {
                                    return JsonUtils.optString(it, "timeZone")?.let { zone ->
                                        TimeOfDay(
                                                it.getDouble("morning"),
                                                it.getDouble("evening"),
                                                it.getDouble("duration"),
                                                zone
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
