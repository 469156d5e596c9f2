package app.gesture2

import android.graphics.Picture
import com.pelvirel.maplayr.MapViewFrameContext

/**
 * Everything one render-thread draw call needs, handed over together.
 */
data class LatestDraw(
    /** Pending frame context to render  */
    val mapViewFrameContext: MapViewFrameContext,
    /** Pending layers to draw  */
    val mapLayersPicture: Picture
)
