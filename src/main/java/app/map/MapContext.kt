/*
 * Holds one loaded map's bounds, terrains, buildings, projection and rendering modes, and converts
 * between geographic coordinates, map points and tile-vertex vectors. Geographic steps go through
 * the GeographicProjection, and vector steps use the default terrain's root top-left index as
 * origin, so positionBounds, clampPosition and the extension helpers share that one origin.
 * Equality and hashing cover every constructor parameter and nothing derived.
 */
package app.map

import app.eventbus.EventBus
import vector.Vector3
import app.mapevent.MapCreatedEvent
import app.mapevent.MapInfoEvent
import projection.GeographicProjection
import app.routing.RoutePlanner
import com.pelvirel.maplayr.model.coordinate.GeographicCoordinate
import com.pelvirel.maplayr.model.coordinate.MapPoint
import com.pelvirel.maplayr.model.geometry.vector.Vector2
import com.pelvirel.maplayr.model.map.Building
import com.pelvirel.maplayr.model.opengl.colortransformation.ColorTransformationMode
import com.pelvirel.maplayr.model.opengl.colortransformation.LightsMode
import com.pelvirel.maplayr.model.opengl.level.TerrainId
import com.pelvirel.maplayr.model.utils.UnsyncronizedLazy
import java.util.UUID
import kotlin.math.max
import kotlin.math.min

/**
 * id, versionId and formatCode are private and reach only equals, hashCode, toString and, for the
 * first two, the creation event.
 */
class MapContext(
    private val id: UUID?,
    private val versionId: UUID?,
    val coordinateBounds: CoordinateBounds<MapPoint>,
    val defaultTerrain: Terrain,
    private val auxiliaryTerrains: Map<TerrainId.Auxiliary, Terrain>,
    val buildings: Set<Building>,
    val geographicProjection: GeographicProjection,
    val pathNetwork: RoutePlanner?,
    private val formatCode: String?,
    val colorTransformationMode: ColorTransformationMode?,
    val lightsMode: LightsMode?,
    val authorized: Boolean
) {

    // Coordinate bounds converted to tile vertex space at zero elevation.
    val positionBounds: CoordinateBounds<Vector2> by UnsyncronizedLazy {
        // Both corners go through toTileVertex, so the bounds share the default terrain's root
        // top-left origin and shift if that terrain changes.
        CoordinateBounds(
            coordinateBounds.topLeft.toTileVertex(0f).toVector2(),
            coordinateBounds.bottomRight.toTileVertex(0f).toVector2()
        )
    }
    /**
     * Midpoint found as topLeft plus half the span from topLeft to bottomRight.
     */
    val boundsCentreMapPoint: MapPoint by UnsyncronizedLazy {
        coordinateBounds.topLeft.plus(coordinateBounds.bottomRight.minus(coordinateBounds.topLeft).divide(2.0))
    }

    /**
     * Kotlin runs initialisers and init blocks in textual order, so this post happens during
     * construction before terrains below is assigned; the MapInfoEvent carries only id and
     * versionId.
     */
    init {
        EventBus.instance.post(MapCreatedEvent, MapInfoEvent(id, versionId))
    }

    // The default terrain together with all auxiliary terrains, keyed by terrain id.
    val terrains: Map<TerrainId, Terrain> = mapOf(TerrainId.Default to defaultTerrain) + auxiliaryTerrains

    /**
     * Each axis is clamped on its own, max against topLeft then min against bottomRight: with x
     * bounds 0 to 100, x = -5 gives 0, x = 150 gives 100 and x = 40 is kept.
     */
    fun clampPosition(position: Vector2): Vector2 {
        return Vector2(
            min(max(position.x, positionBounds.topLeft.x), positionBounds.bottomRight.x),
            min(max(position.y, positionBounds.topLeft.y), positionBounds.bottomRight.y)
        )
    }
    /**
     * Member extension, so callers need a MapContext in scope; the caller's elevation is passed
     * through unchanged.
     */
    fun MapPoint.toTileVertex(elevation: Float): Vector3 {
        return toVector3(defaultTerrain.rootIndices.getTopLeft(), elevation)
    }

    /**
     * Projects first, then applies toTileVertex, so the result uses the same origin as
     * positionBounds.
     */
    fun geographicToTileVertex(geographicCoordinate: GeographicCoordinate, elevation: Float): Vector3 {
        return geographicProjection.toMapPoint(geographicCoordinate).toTileVertex(elevation)
    }

    /**
     * Same projection as projectGeographic, but callable without a MapContext receiver scope.
     */
    fun projectCoordinate(geographicCoordinate: GeographicCoordinate): MapPoint {
        return geographicProjection.toMapPoint(geographicCoordinate);
    }

    /**
     * Goes vector to map point through vectorToMapPoint, then to geographic through the
     * projection.
     */
    fun Vector2.unprojectToGeographic(): GeographicCoordinate {
        return geographicProjection.toGeographicCoordinate(vectorToMapPoint())
    }

    fun GeographicCoordinate.projectGeographic(): MapPoint {
        return geographicProjection.toMapPoint(this);
    }


    /**
     * Uses the same root top-left origin as toTileVertex.
     */
    fun Vector2.vectorToMapPoint(): MapPoint {
        return MapPoint.FACTORY.fromVector(this, defaultTerrain.rootIndices.getTopLeft())
    }

    /**
     * positionBounds, boundsCentreMapPoint and terrains are left out because they are derived from
     * the compared parameters.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MapContext) return false
        if (id != other.id) return false
        if (versionId != other.versionId) return false
        if (coordinateBounds != other.coordinateBounds) return false
        if (defaultTerrain != other.defaultTerrain) return false
        if (auxiliaryTerrains != other.auxiliaryTerrains) return false
        if (buildings != other.buildings) return false
        if (geographicProjection != other.geographicProjection) return false
        if (pathNetwork != other.pathNetwork) return false
        if (formatCode != other.formatCode) return false
        if (colorTransformationMode != other.colorTransformationMode) return false
        if (lightsMode != other.lightsMode) return false
        return authorized == other.authorized
    }

    /**
     * Mixes the same fields as equals with the multiply-by-31 scheme, null fields counting as 0; a
     * field added to equals must also be added here so equal contexts keep equal hashes.
     */
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (versionId?.hashCode() ?: 0)
        result = 31 * result + coordinateBounds.hashCode()
        result = 31 * result + defaultTerrain.hashCode()
        result = 31 * result + auxiliaryTerrains.hashCode()
        result = 31 * result + buildings.hashCode()
        result = 31 * result + geographicProjection.hashCode()
        result = 31 * result + (pathNetwork?.hashCode() ?: 0)
        result = 31 * result + (formatCode?.hashCode() ?: 0)
        result = 31 * result + (colorTransformationMode?.hashCode() ?: 0)
        result = 31 * result + (lightsMode?.hashCode() ?: 0)
        result = 31 * result + (if (authorized) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "MapContext(id=$id, version=$versionId, coordinateBounds=$coordinateBounds, defaultTerrain=$defaultTerrain, auxiliaryTerrains=$auxiliaryTerrains, buildings=$buildings, geographicProjection=$geographicProjection, pathNetwork=$pathNetwork, formatCode=$formatCode, colorTransformationMode=$colorTransformationMode, lightsMode=$lightsMode, authorized=$authorized)"
    }

}
