/*
 * Turns a map bundle into a MapContext and wraps that context in a Map whose properties read
 * through an observable holder. parseBundle reads manifest.json and derives the root tile range,
 * the coordinate bounds, the default and auxiliary terrains and the colour and lights modes from
 * it. It also builds a route planner when routes.json is present. load is parseBundle followed by
 * construction. File, JSON, argument and route-graph errors raised during parsing reach callers
 * only as MapBundleException.
 */
package com.pelvirel.maplayr.model.map

import android.util.Range
import app.map.BundleBitmapTileSource
import app.map.BundleSource
import app.map.CoordinateBounds
import app.map.MapContext
import app.map.MapManifest
import app.map.ObservableValue
import app.map.Terrain
import app.map.TerrainRenderer
import app.routing.Graph
import app.routing.RoutePlanner
import app.tile.RootIndices
import app.util.StreamUtils
import app.util.StreamUtils.readText
import com.pelvirel.maplayr.model.coordinate.MapPoint
import com.pelvirel.maplayr.model.map.tile.Tile
import com.pelvirel.maplayr.model.map.tile.TileIndex
import com.pelvirel.maplayr.model.opengl.colortransformation.ColorTransformationMode
import com.pelvirel.maplayr.model.opengl.colortransformation.LightsMode
import com.pelvirel.maplayr.model.opengl.level.TerrainId
import com.pelvirel.maplayr.model.routes.PathGraphException
import projection.GeographicProjection
import java.io.FileNotFoundException
import java.lang.ref.WeakReference
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.Semaphore
import org.json.JSONException
import org.json.JSONObject

class Map(map: MapContext) {

    /**
     * Each getter reads state.value on every access and caches nothing, so a new context placed in
     * state is seen at once by all five properties.
     */
    val coordinateBounds: CoordinateBounds<MapPoint>
        get() = state.value.coordinateBounds
    val buildings: Set<Building>
        get() = state.value.buildings
    val defaultTerrain: Terrain
        get() = state.value.defaultTerrain
    val geographicProjection: GeographicProjection
        get() = state.value.geographicProjection
    val routes: RoutePlanner?
        get() = state.value.pathNetwork

    /**
     * Holds the current context, starting with the one passed to the primary constructor; every
     * property above derives from it.
     */
    val state = ObservableValue<MapContext>(map)

    /**
     * Builds the context positionally in MapContext's parameter order, so auxiliaryLayers comes
     * before buildings here even though it is declared after them; authorized is always true.
     */
    constructor(
        mapId: UUID?,
        versionId: UUID?,
        coordinateBounds: CoordinateBounds<MapPoint>,
        defaultTerrain: Terrain,
        buildings: Set<Building>,
        auxiliaryLayers: kotlin.collections.Map<TerrainId.Auxiliary, Terrain>,
        geographicProjection: GeographicProjection,
        pathNetwork: RoutePlanner?,
        contextName: String?,
        defaultColorTransformationMode: ColorTransformationMode?,
        defaultLightsMode: LightsMode?,
    ) : this(MapContext(
        mapId,
        versionId,
        coordinateBounds,
        defaultTerrain,
        auxiliaryLayers,
        buildings,
        geographicProjection,
        pathNetwork,
        contextName,
        defaultColorTransformationMode,
        defaultLightsMode,
        true,
    ))

    companion object {

        private val loadLock = Semaphore(1, true)
        private val instances = hashMapOf<UUID, WeakReference<Map>>()

        /**
         * Parses the given map bundle into a [MapContext].
         *
         * **Consider this method blocking. Load in the background if you cannot afford to block the calling thread.**
         *
         * @param bundle Source of the bundle's files.
         * @return Map context described by the bundle's manifest and optional routes.
         * @throws MapBundleException Occurs when a problem with the map bundle is encountered.
         */
        @Throws(MapBundleException::class)
        fun parseBundle(bundle: BundleSource): MapContext {
            // The same fixed projection is handed to the route planner and stored in the context,
            // so routing and the geographicProjection property agree.
            val geographicProjection = GeographicProjection.DefaultProjection
            try {
                // The whole manifest is read into a string first; use closes the stream even if
                // reading throws, and a missing file surfaces as FileNotFoundException.
                val manifestJson = bundle.openStream("manifest.json").use {
                    with(StreamUtils) { it.readText() }
                }
                val manifest =
                    MapManifest(JSONObject(manifestJson))

                val extent = manifest.extent
                // The manifest extent is given at extent.zoom; both corners are moved to
                // minZoom, so the root tiles are indexed at that zoom.
                val tilesOrigin = TileIndex(
                    zoom = extent.zoom,
                    x = extent.left,
                    y = extent.top,
                ).withZoom(extent.minZoom)
                // The end corner is the last tile inside the extent, not one past it, hence the
                // -1: left 10 and width 4 give x 13.
                val tilesEnd = TileIndex(
                    zoom = extent.zoom,
                    x = extent.left + extent.width - 1,
                    y = extent.top + extent.height - 1,
                ).withZoom(extent.minZoom)

                // Both corners are inclusive, so the counts add 1: an origin x of 2 and an end x
                // of 3 at minZoom give 2 columns, and identical corners give 1.
                val rootIndices = RootIndices(
                    tilesOrigin,
                    tilesEnd.x - tilesOrigin.x + 1,
                    tilesEnd.y - tilesOrigin.y + 1,
                )

                val bounds = manifest.bounds
                // The manifest gives an origin plus a size, and the far corner is origin plus
                // size: left 5 and width 20 give a max x of 25.
                val minCoordinates = MapPoint(
                    bounds.left,
                    bounds.top,
                )
                val maxCoordinates =
                    MapPoint(
                        bounds.left + bounds.width,
                        bounds.top + bounds.height
                    )
                val coordinateBounds =
                    CoordinateBounds(
                        minCoordinates,
                        maxCoordinates
                    )
                // A manifest without a colour transformation gives a terrain with no
                // transformation renderer; DayToNight is the only type mapped to a renderer.
                val colorTransformation = when (manifest.colorTransformation?.type) {
                    null -> null
                    MapManifest.ColorTransformation.ColorTransformationType.DayToNight -> TerrainRenderer.GradientTerrain
                }

                // Effects are optional, and each effect path becomes null in the Tile when it is
                // absent.
                val effects = manifest.textures.effects?.effect
                val tile = Tile(
                    manifest.textures.path,
                    effects?.reflectionsPath,
                    effects?.normalsPath,
                    effects?.lightingPath,
                )
                // Tiles are fetched lazily through the bundle source rather than read here, so the
                // bundle must stay usable for as long as the terrain renders.
                val defaultTerrain = Terrain(
                    manifest.textures.backgroundColor,
                    manifest.textures.size,
                    rootIndices,
                    extent.maxZoom,
                    BundleBitmapTileSource(
                        bundle,
                        tile
                    ),
                    colorTransformation
                )
                // Every auxiliary layer reuses the default terrain's background, tile size, root
                // indices, max zoom and colour transformation; only its tile files differ. If two
                // layers share a textureId, associate keeps the later one. A manifest without
                // layers yields an empty map.
                val auxilliaryTerrains = manifest.textures.auxiliaryTextures?.layers?.let { layers ->
                    layers.associate { layer ->
                        val textureId = TerrainId.Auxiliary(
                            layer.id,
                        )
                        val tile = Tile(
                            layer.path,
                            layer.effects?.reflectionsPath,
                            layer.effects?.normalsPath,
                            layer.effects?.lightingPath,
                        )
                        textureId to Terrain(
                            manifest.textures.backgroundColor,
                            manifest.textures.size,
                            rootIndices,
                            extent.maxZoom,
                            BundleBitmapTileSource(bundle, tile),
                            colorTransformation
                        )
                    }
                } ?: hashMapOf()
                // routes.json is optional; without it routes returns null, while a malformed graph
                // throws PathGraphException, which is translated below.
                val pathNetwork = when {
                    bundle.exists("routes.json") -> {
                        val pathNetworkJson = bundle.openStream("routes.json").use { with(StreamUtils) { it.readText() } }
                        val dag = Graph.parser.parse(JSONObject(pathNetworkJson))
                        RoutePlanner(dag, geographicProjection)
                    }
                    else -> null
                }

                // Null when the manifest has no colour transformation or no mode; the numeric
                // fields are narrowed to Float.
                val colorTransformationMode = manifest.colorTransformation?.mode?.let {
                    when (it) {
                        is MapManifest.ColorTransformation.ColorTransformationMode2.FixedMode -> {
                            ColorTransformationMode.Fixed(
                                it.value.toFloat()
                            )
                        }
                        is MapManifest.ColorTransformation.ColorTransformationMode2.TimeOfDayMode -> {
                            // TimeZone.getTimeZone falls back to GMT for an unrecognised ID
                            // instead of throwing, so a misspelled zone silently yields GMT times.
                            val timeZone = TimeZone.getTimeZone(it.timeZone)
                            ColorTransformationMode.TimeOfDay(
                                morning = it.morning.toFloat(),
                                evening = it.evening.toFloat(),
                                duration = it.duration.toFloat(),
                                timeZone = timeZone,
                            )
                        }
                        is MapManifest.ColorTransformation.ColorTransformationMode2.SolarAltitudeMode -> {
                            ColorTransformationMode.SolarAltitude(
                                it.min.toFloat(),
                                it.max.toFloat()
                            )
                        }
                    }
                }
                // Converted the same way as the mode, and null when absent. android.util.Range
                // throws IllegalArgumentException when min exceeds max, which ends in the catch
                // below.
                val lightsMode = manifest.colorTransformation?.lightsMode?.let {
                    when (it) {
                        is MapManifest.ColorTransformation.LightsMode2.FixedLightsMode -> {
                            LightsMode.Fixed(
                                it.value.toFloat()
                            )
                        }
                        is MapManifest.ColorTransformation.LightsMode2.PhaseRangeLightsMode -> {
                            LightsMode.ColorTransformationPhaseRange(
                                Range(
                                    it.min.toFloat(),
                                    it.max.toFloat(),
                                )
                            )
                        }
                    }
                }
                // A manifest without buildings yields an empty set rather than null, so the
                // buildings property never needs a null check.
                return MapContext(
                    id = manifest.mapId,
                    versionId = manifest.versionId,
                    coordinateBounds = coordinateBounds,
                    defaultTerrain = defaultTerrain,
                    auxiliaryTerrains = auxilliaryTerrains,
                    buildings = manifest.buildings?.buildings ?: emptySet(),
                    geographicProjection = geographicProjection,
                    pathNetwork = pathNetwork,
                    formatCode = manifest.textures.format,
                    colorTransformationMode = colorTransformationMode,
                    lightsMode = lightsMode,
                    authorized = true,
                )
            }
            catch (e: FileNotFoundException) {
                // Each catch replaces the caught exception with a fixed message, so callers see
                // only the likely cause, not the original details.
                throw MapBundleException("FileNotFoundException. Is the manifest.json file in the directory?")
            }
            catch (e: JSONException) {
                throw MapBundleException("JSONException. Is the manifest.json file in the correct format?")
            }
            catch (e: IllegalArgumentException) {
                // Also reached when a lights range has min greater than max, or when a manifest
                // value is rejected as an argument.
                throw MapBundleException("IllegalArgumentException. Is the manifest.json file in the correct format?")
            }
            catch (e: PathGraphException) {
                // Raised while parsing routes.json; its own message is passed through because it
                // describes the graph problem.
                throw MapBundleException(e.errorMessage)
            }
        }

        // Blocks like parseBundle and creates a new Map on every call, even for the same bundle.
        @Throws(MapBundleException::class)
        fun load(bundle: BundleSource): Map {
            val map =
                Map(
                    parseBundle(bundle)
                )
            return map
        }
    }
}
