package app.camera

import android.content.res.Configuration
import android.graphics.Rect
import app.geometry.matrix.Matrix4
import vector.Vector3
import app.map.Bounds
import app.map.MapContext
import com.pelvirel.maplayr.model.coordinate.GeographicCoordinate
import com.pelvirel.maplayr.model.geometry.vector.Vector2
import com.pelvirel.maplayr.model.utils.UnsyncronizedLazy
import kotlin.math.atan
import kotlin.math.max
import kotlin.math.min
import kotlin.math.tan

/**
 * Represents a camera view point of the map.
 *
 * The camera represents the 3d position of the map view, it is used
 * to project 3d points onto the screen.
 */
class MapCamera(val map: MapContext, mapView: com.pelvirel.maplayr.MapView) {
    /**
     * The UI theme of the view's configuration.
     */
    enum class UiTheme {
        Light, Dark, Unspecified
    }

    /**
     * The display density of the window in use by the app.
     */
    val density: Float
    val uiTheme: UiTheme
    val width: Int
    val height: Int
    val safeAreaInsets: Rect

    /**
     * The current viewport size in pixels.
     */
    internal val viewSize: Vector2 by UnsyncronizedLazy {
        Vector2(width.toFloat(), height.toFloat())
    }

    /**
     * A height of zero gives an infinite or NaN ratio, and that value feeds the horizontal field
     * of view and zoomToFit.
     */
    private val aspectRatio: Float by UnsyncronizedLazy {
        viewSize.x / viewSize.y
    }

    /**
     * The horizontal field of view of the camera in radians.
     */
    internal val horizontalFieldOfView: Float by UnsyncronizedLazy {
        // 0.7853982 is half of the 90° vertical field of view
        2.0f * atan(tan(0.7853982f) * aspectRatio)
    }

    /**
     * The perspective projection matrix of the camera.
     */
    internal val projectionMatrix: Matrix4 by UnsyncronizedLazy {
        // 1.5707964 is the full 90° vertical field of view, twice the half-angle used in the other
        // calculations.
        Matrix4.perspective(
            1.5707964f,
            viewSize,
            safeAreaInsets,
            0.0001f, /* The closest anything should be to the camera. */
            20.0f /* the farthest anything should be */
        )
            // mirror the x axis
            .multiply(Matrix4.scale(Vector3(-1.0f, 1.0f, 1.0f)))
    }

    /**
     * The allowed range of elevation of the camera, measured in pixels.
     *
     * The upper bound denotes the elevation at which the whole map
     * fits into the view.
     */
    internal val elevationBounds: Bounds<Float> by UnsyncronizedLazy {
        val terrain = map.defaultTerrain

        // scale between the terrain's maximum zoom and the zoom of its tile set
        val scalar = 1.0f / (1 shl (terrain.maxZoomLevel - terrain.rootIndices.getTopLeft().zoom))

        // vertical extent of the safe area insets
        val distance = (safeAreaInsets.bottom - safeAreaInsets.top).toFloat()

        // With a 1000 px safe area, a 256 px tile and maxZoom two above the base zoom, this is
        // 1000 / 256 * 0.25 / 2 / 1 ≈ 0.49. When the insets span no positive height, the full view
        // height is used instead.
        val minimumElevation = (if (distance > 0.0f) distance else viewSize.y) / terrain.tileSize * scalar / 2.0f / tan(0.7853982f)
        val positionBounds = map.positionBounds
        // The subtraction order does not matter, because only the length is used. Half the
        // diagonal is fitted, so the whole map fits at the upper bound.
        val diagonal = positionBounds.topLeft.minus(positionBounds.bottomRight)
        val elevationBounds = Bounds(minimumElevation, zoomToFit(diagonal.length() / 2.0f))

        elevationBounds
    }

    /**
     * Clamps the elevation to the valid elevation bounds of the camera context.
     *
     * - parameter altitude: The altitude to clamp.
     * - returns: The given `altitude` if it's inside the `elevationBounds`,
     *   otherwise if the `altitude` is less than the minimum of the `elevationBounds`
     *   the minimum will be returned, conversely if the `altitude` is greater than
     *   the maximum of the `elevationBounds` the maximum will be returned.
     */
    fun clampToElevationBounds(altitude: Float): Float {
        // If the minimum exceeds the maximum, the maximum is returned.
        return clamp(altitude, elevationBounds)
	}

    /**
     * Calculates the camera altitude required to zoom into a geographic coordinate.
     *
     * - Parameters:
     *   - coordinate: The coordinate around which to zoom.
     *   - distanceInMeters: The distance in meters around the coordinate that should be zoomed to.
     *   - padding: The padding in pixels applied to each edge of the safe area.
     *
     * - returns: The altitude measured in pixels.
     */
    fun scaleForCoordinate(coordinate: GeographicCoordinate, distanceInMeters: Double, padding: Double): Float {
        // The east point lies half the distance away at a bearing of 90°. So the fitted span runs
        // from the centre to one edge.
        val vertex = map.geographicToTileVertex(coordinate, 0.0f)
        val east = map.geographicToTileVertex(coordinate.destination(distanceInMeters / 2.0, 90.0), 0.0f)
        return zoomToFit((east - vertex).length(), padding.toFloat())
    }

    /**
     * Calculates the height required so the camera can see all pixels
     * with the given width.
     * @param width in pixels
     * @return height in pixels
     */
    private fun zoomToFit(width: Float, edgePadding: Float? = null): Float {
        // Scale to fill the largest dimension of the bounds
        // find the largest of the aspect ratios
        val padding = if (edgePadding != null) paddedViewSize(edgePadding) else Vector2(1.0f, 1.0f)

        // the height required so the camera can see all pixels with the given width.
        return max(
            width / padding.x / tan(horizontalFieldOfView / 2.0f),
            width / padding.y / tan(0.7853982f)
        )
    }

    /**
     * The size of the viewport adjusted to the safe area inset padding
     * and the padding of the view, relative to the viewport size.
     */
    fun paddedViewSize(edges: Float): Vector2 {
        // With a 1000 px view, insets 100 px wide and edges of 50, this is (1000 - 200) / 1000 =
        // 0.8. If the insets plus padding reach the view size, the fraction is zero or negative,
        // and zoomToFit then returns an infinite or negative height.
        return Vector2(
            (viewSize.x - (safeAreaInsets.width() + edges * 2)) / viewSize.x, // Reduce width by horizontal insets
            (viewSize.y - (safeAreaInsets.height() + edges * 2)) / viewSize.y // Reduce height by vertical insets
        )
    }

    companion object {
        private fun clamp(value: Float, bounds: Bounds<Float>): Float {
            return min(max(value, bounds.minimum), bounds.maximum)
        }
    }

    /**
     * The values are read once, when the camera is built. The lazy values derived from them are
     * never recomputed, so a resized view needs a new camera. A view that has not been laid out
     * yet reports a width and height of 0.
     */
    init {
        density = mapView.context.resources.displayMetrics.density

        width = mapView.width
        height = mapView.height
        // safeAreaInsets are the space from each edge of the screen to the app view.
        safeAreaInsets = mapView.safeAreaInsets

        val configuration = mapView.context.resources.configuration
        // Any night mode other than yes or no, including undefined, maps to Unspecified.
        val mask = configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        uiTheme = when (mask) {
            Configuration.UI_MODE_NIGHT_NO -> UiTheme.Light
            Configuration.UI_MODE_NIGHT_YES -> UiTheme.Dark
            else -> UiTheme.Unspecified
        }
    }
}
