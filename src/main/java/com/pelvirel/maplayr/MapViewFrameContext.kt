/*
 * Holds one frame's snapshot of camera, terrain frame, stroke styles, location markers and
 * effects, and turns it into derived values and coordinate conversions. The view-projection matrix
 * is the hub: its inverse unprojects screen points onto the ground, and the matrix itself projects
 * world points to screen pixels and feeds worldScale. Span values grow from elevation to a lateral
 * radius, then to a geographic distance or a map point length. Derived values sit behind
 * UnsyncronizedLazy delegates and are built from the constructor properties.
 */
package com.pelvirel.maplayr

import android.util.Range
import app.camera.CameraPosition
import app.camera.MapCamera
import com.pelvirel.maplayr.model.coordinate.GeographicCoordinate
import com.pelvirel.maplayr.model.coordinate.MapPoint
import com.pelvirel.maplayr.model.coordinate.ScreenPointCoordinate
import com.pelvirel.maplayr.model.geometry.vector.Vector2
import com.pelvirel.maplayr.model.state.CameraPositionState
import com.pelvirel.maplayr.model.utils.UnsyncronizedLazy
import effects.Effects
import app.geometry.Plane
import kotlin.math.PI
import kotlin.math.min
import kotlin.math.tan
import app.marker.ImmutableLocationMarker
import app.geometry.matrix.Matrix4
import app.path.StrokeStyle
import raycast.Ray
import app.terrain.TerrainFrame
import app.terrain.TerrainManager
import vector.Vector3
import vector.Vector4

/**
 * Being a data class, equals, hashCode and copy use only the constructor properties, so a copy
 * rebuilds each delegated value from its own fields.
 */
data class MapViewFrameContext(
    val time: Long,
    val mapViewContext: MapCamera,
    val cameraPosition: CameraPosition,
    val animatingTerrainConfigurations: TerrainFrame,
    val shapes: List<StrokeStyle>,
    val locationMarkers: List<ImmutableLocationMarker>,
    val effects: Effects
) {
    /**
     * Shared by the inverse, worldScale and toWorldSpacePointToScreen, so a camera change shows in
     * all of them.
     */
    internal val cameraPositionProjectionMatrix : Matrix4 by UnsyncronizedLazy {
        cameraPosition.viewProjectionMatrix(mapViewContext)
    }

    /**
     * Used by toWorldPosition to unproject screen points.
     */
    internal val cameraPositionProjectionMatrixInverse : Matrix4 by UnsyncronizedLazy {
        cameraPositionProjectionMatrix.invert()
    }

    internal val worldScale : Float by UnsyncronizedLazy {
        // Visible height without the safe area insets, in density independent pixels
        val pixel1 = (
                mapViewContext.height - mapViewContext.safeAreaInsets.top - mapViewContext.safeAreaInsets.bottom
            ) / mapViewContext.density
        val projectionInverse = cameraPositionProjectionMatrix.invert()
        // Unprojects the screen centre at normalized depth -1 and 1, giving two world points along
        // the centre line of sight.
        val vec1 = Vector3(0.0f, 0.0f, -1.0f).transform(projectionInverse)
        val vec2 = Vector3(0.0f, 0.0f, 1.0f).transform(projectionInverse)

        val ray = Ray(vec1, (vec2 - vec1).normalized())

        // The point on the ground plane that the screen centre looks at.
        val pointAtZ = ray.intersectPlane(Plane(Vector3(0.0f, 0.0f, 1.0f), 0.0f))
        // tan(PI / 4) is 1, so this is that point's clip-space scale() times 2 over the visible
        // height; scale 4 over 800 dp gives 0.01.
        cameraPositionProjectionMatrix.transform(Vector4(pointAtZ, 1.0f))
            .scale() * tan(PI.toFloat() / 4) * 2.0f / pixel1
    }

    /**
     * Origin for every spanOfRadius distance.
     */
    internal val cameraPositionGeographicCoordinate: GeographicCoordinate by UnsyncronizedLazy {
        with(mapViewContext.map) { cameraPosition.lateralPosition.unprojectToGeographic() }
    }

    /**
     * Lateral radius at the current elevation; the two below use the map camera's elevation
     * bounds.
     */
    private val worldSpanRadius: Float by UnsyncronizedLazy {
        radiusOfElevation(cameraPosition.elevation)
    }

    private val worldSpanRadiusMinElevation : Float by UnsyncronizedLazy {
        radiusOfElevation(mapViewContext.elevationBounds.minimum)
    }

    private val worldSpanRadiusMaxElevation : Float by UnsyncronizedLazy {
        radiusOfElevation(mapViewContext.elevationBounds.maximum)
    }

    val span : Double by UnsyncronizedLazy {
        spanOfRadius(worldSpanRadius)
    }

    /**
     * android.util.Range throws if the lower end exceeds the upper, so this needs the minimum
     * elevation's span to be no larger than the maximum's.
     */
    private val spanRange : Range<Double> by UnsyncronizedLazy {
        Range(spanOfRadius(worldSpanRadiusMinElevation), spanOfRadius(worldSpanRadiusMaxElevation))
    }

    val mapSpan : Double by UnsyncronizedLazy {
        mapSpanOfRadius(worldSpanRadius)
    }

    /**
     * Linear in the radius, so the ends keep the order of the elevation bounds.
     */
    private val mapSpanRange: Range<Double> by UnsyncronizedLazy {
        Range(mapSpanOfRadius(worldSpanRadiusMinElevation), mapSpanOfRadius(worldSpanRadiusMaxElevation))
    }

    internal val cameraPositionMapPoint : MapPoint by UnsyncronizedLazy {
        with(mapViewContext.map) { cameraPosition.lateralPosition.vectorToMapPoint() }
    }

    /**
     * Not cached: built again on every read.
     */
    val cameraPositionState : CameraPositionState
        get() = cameraPosition.toState(mapViewContext)

    // Map span covered by the radius, in map point units: the share of the world the root tiles
    // give it, times the world's width
    private fun mapSpanOfRadius(radius: Float) : Double {
        // Doubles the radius into a diameter and divides by 2^zoom root tiles across. Radius 2 at
        // zoom 3 gives 2 / 8 * 2 = 0.5 of the world.
        return radius.toDouble() / (1 shl mapViewContext.map.defaultTerrain.rootIndices.getTopLeft().zoom) * 2.0 *
            2 * MapPoint.HALF_WORLD
    }

    // Geographic distance from the camera position to a point the radius away
    private fun spanOfRadius(radius: Float) : Double {
        // Steps the radius along the lateral x axis only.
        val coordinate = with(mapViewContext.map) {
            (cameraPosition.lateralPosition + Vector2(radius, 0.0f)).unprojectToGeographic()
        }
        // Doubled, so radius 1 km of ground distance yields a span of 2 km.
        return cameraPositionGeographicCoordinate.distanceTo(coordinate) * 2.0f
    }

    // The field of view is capped at 90 degrees
    private fun radiusOfElevation(elevation: Float) : Float {
        // The angle is halved and passed to tan, so it is in radians; elevation 1000 at 60° gives
        // about 577, while at 120° tan 60° ≈ 1.73 is capped at 1, giving 1000.
        return elevation * min(tan(mapViewContext.horizontalFieldOfView / 2), tan(PI.toFloat() / 4))
    }

    /**
     * Screen length from the coordinate to destination(100.0, 90.0), both at elevation 0, divided
     * by 100; 250 px gives 2.5.
     */
    fun pixelScaleAt(coordinate: GeographicCoordinate) : Float {
        val c1 = coordinate.destination(100.0, 90.0)
        val p0 = toScreenPoint(coordinate, 0.0f)
        val p1 = toScreenPoint(c1, 0.0f)

        return (p1 - p0).length() / 100.0f
    }

    /**
     * Geographic, then map point, then world vertex at the elevation, then screen pixels.
     */
    internal fun toScreenPoint(
        coordinate: GeographicCoordinate,
        elevation: Float = 0.0f
    ) : ScreenPointCoordinate = toWorldSpacePointToScreen(toWorldPoint(mapViewContext.map.projectCoordinate(coordinate), elevation))

    internal fun toWorldPoint(
        mapPoint: MapPoint,
        elevation: Float = 0.0f
    ) : Vector3 = with(mapViewContext.map) { mapPoint.toTileVertex(elevation) }

    internal fun toWorldPosition(screenPointCoordinate: ScreenPointCoordinate) : Vector2 {
        // Meets the ground plane (z = 0), so this frame's terrain does not affect the result.
        return screenPointCoordinate.unproject(
            cameraPositionProjectionMatrixInverse,
            mapViewContext.viewSize.x,
            mapViewContext.viewSize.y
        )
    }

    // Projects the world point and maps normalized device coordinates onto the view size
    internal fun toWorldSpacePointToScreen(worldPoint: Vector3) : ScreenPointCoordinate {
        // Flips y and shifts from -1..1 to 0..1: normalized (0, 0) lands at the view centre, (-1,
        // 1) at the top-left corner.
        val vector = (worldPoint.transform(cameraPositionProjectionMatrix).toVector2() * Vector2(1.0f, -1.0f) +
                Vector2(1.0f, 1.0f)) / 2.0f
        return ScreenPointCoordinate(vector.x * mapViewContext.width, vector.y * mapViewContext.height)
    }
}
