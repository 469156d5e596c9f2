package app.marker

import memory.GarbageCollector
import android.content.Context
import com.pelvirel.maplayr.MapViewFrameContext

/**
 * Draws the layer for the location markers and their accuracy circles and bearing indicators
 */
class MarkerLayerRenderer(
    garbageCollector: GarbageCollector,
    context: Context
) {
    /**
     * Built once and reused for every marker and frame.
     */
    private val circleRenderer = CircleMarkerRenderer(garbageCollector, context)
    private val accuracyRenderer = HorizontalAccuracyRenderer(
       garbageCollector,
        context
    )
    private val headingRenderer = BearingIndicatorRenderer(garbageCollector, context)

    /**
     * Draw each location marker with its accuracy circle and bearing indicator, when present
     * @param mapViewFrameContext Frame context information necessary for drawing
     */
    fun drawMarkers(mapViewFrameContext: MapViewFrameContext) {
        // Draw markers and their relative elements
        for (marker in mapViewFrameContext.locationMarkers) {
            // Draw order sets layering: accuracy first, then the bearing indicator, and the circle
            // last, on top.
            if (marker.geographicAccuracy != null) {
                accuracyRenderer.draw(
                    mapViewFrameContext,
                    marker.geographicCoordinate,
                    marker.geographicAccuracy!!
                )
            }

            if (marker.bearing != null) {
                headingRenderer.draw(
                    mapViewFrameContext,
                    marker.geographicCoordinate,
                    marker.bearing!!
                )
            }

            circleRenderer.draw(
                mapViewFrameContext,
                marker.geographicCoordinate
            )
        }
    }
}
