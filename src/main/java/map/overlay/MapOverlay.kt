/*
 * Declares what a map overlay must provide: a per-frame draw hook and, for screen-placed markers,
 * view-like getters and setters. MarkerLayout turns a marker's geographic coordinate and terrain
 * into screen position, visibility, alpha and stacking order. It looks up the terrain's
 * configuration for the frame and adds its elevation to the master elevation. It then projects the
 * point and hides the view when the terrain is missing, the view is off its parent, or the layer
 * is fully transparent.
 */
package map.overlay

import android.view.View
import android.view.ViewParent
import com.pelvirel.maplayr.MapViewFrameContext
import com.pelvirel.maplayr.model.coordinate.GeographicCoordinate
import com.pelvirel.maplayr.model.coordinate.ScreenPointCoordinate
import com.pelvirel.maplayr.model.map.Building
import com.pelvirel.maplayr.model.map.Level
import com.pelvirel.maplayr.model.opengl.level.TerrainId

interface MapOverlay {

    fun onDraw(mapViewFrameContext: MapViewFrameContext)

    /**
     * The subset of View methods that layout needs, so a marker can be placed without depending on
     * a concrete View class.
     */
    interface PositionableView {
        fun getPivotX(): Float
        fun getPivotY(): Float
        fun getWidth(): Int
        fun getHeight(): Int
        fun isSelected(): Boolean
        fun getParent(): ViewParent

        fun setX(x: Float)
        fun setY(y: Float)
        fun setZ(z: Float)
        fun setAlpha(alpha: Float)
        fun setVisibility(visibility: Int)
    }

    /**
     * A marker anchored to a geographic coordinate, with an optional level that chooses which
     * terrain it sits on.
     */
    interface LocationMarker2 : MapOverlay, PositionableView {

        fun getGeographicCoordinate(): GeographicCoordinate
        fun getLevel(buildings: Set<Building>): Level?

        object MarkerLayout {
            fun layout(view: MapOverlay.PositionableView, frameContext: MapViewFrameContext, coordinate: GeographicCoordinate, id: TerrainId) {
                placeView(view, frameContext, coordinate, id)
            }

            // The parent returned by getParent is cast to View, so the marker must be attached to
            // a View parent before it is placed.
            private fun placeView(view: PositionableView, frameContext: MapViewFrameContext, geographicCoordinate: GeographicCoordinate, terrainId: TerrainId) {
                // The pivot is the point inside the view that should land exactly on the projected
                // coordinate.
                val mapPoint = ScreenPointCoordinate(view.getPivotX(), view.getPivotY())
                val terrainConfiguration = frameContext.animatingTerrainConfigurations.configurations.terrainConfigurations.firstOrNull { it.id == terrainId }
                // A terrain that is not in this frame's configurations has nothing to place
                // against, so the marker is hidden.
                if (terrainConfiguration == null) {
                    view.setVisibility(View.GONE)
                    return
                }
                val markerElevation = frameContext.animatingTerrainConfigurations.configurations.masterElevation + terrainConfiguration.elevationAboveDefaultTerrain
                val markerPoint = frameContext.toScreenPoint(geographicCoordinate, markerElevation)

                // Subtracting the pivot gives the view's top-left corner. For example, projected
                // point (300, 400) and pivot (20, 40) give (280, 360).
                val markerLocation = markerPoint - mapPoint
                // The view is culled only when it lies entirely outside the parent, when its right
                // edge is left of 0, its left edge is past the parent width, or the same holds
                // vertically. It is also hidden when its terrain layer is fully faded out.
                if (markerLocation.x + view.getWidth() < 0f || markerLocation.x > (view.getParent() as View).width || markerLocation.y + view.getHeight() < 0f || markerLocation.y > (view.getParent() as View).height || terrainConfiguration.layerAlpha == 0.0f) {
                    view.setVisibility(View.GONE)
                    return
                }
                view.setVisibility(View.VISIBLE)

                // Marker alpha follows the terrain layer alpha, so markers fade with their layer.
                view.setAlpha(terrainConfiguration.layerAlpha)
                view.setX(markerLocation.x)
                // Unselected markers use their y position as z, so markers lower on screen are
                // drawn over higher ones.
                view.setY(markerLocation.y)
                // Selected markers are drawn above all others
                view.setZ(if (view.isSelected()) markerLocation.y + 10000.0f else markerLocation.y)
            }
        }

        companion object {
            /**
             * The shared layout used for LocationMarker2 instances.
             */
            val LAYOUT = MarkerLayout
        }
    }
}
