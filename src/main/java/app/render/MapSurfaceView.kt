/*
 * Ties a MapRenderController's lifetime to this view's surface. One is created when the surface
 * appears, asked to render when its size or format changes and when a redraw is requested, and
 * quit and dropped when the surface is destroyed. Between destruction and the next creation the
 * field is null, so every callback then does nothing.
 */
package app.render

import android.content.Context
import android.view.SurfaceHolder
import android.view.SurfaceView
import app.gesture2.MapRenderController
import com.pelvirel.maplayr.MapView

internal class MapSurfaceView constructor(
    context: Context, mapView: MapView
) : SurfaceView(context) {

    var mapViewRenderOrchestrator: MapRenderController? = null

    init {
        holder.addCallback(object : SurfaceHolder.Callback2 {
            override fun surfaceCreated(holder: SurfaceHolder) {
                mapViewRenderOrchestrator = MapRenderController(
                    mapView,
                    holder.surface
                )
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                mapViewRenderOrchestrator?.scheduleRender()
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                mapViewRenderOrchestrator?.quitRenderer()
                mapViewRenderOrchestrator = null
            }

            override fun surfaceRedrawNeeded(holder: SurfaceHolder) {
                // A blocking draw meets the synchronous redraw request before the callback
                // returns.
                mapViewRenderOrchestrator?.drawBlocking()
            }

            override fun surfaceRedrawNeededAsync(holder: SurfaceHolder, drawingFinished: Runnable) {
                mapViewRenderOrchestrator?.queueDrawFinished(drawingFinished)
            }
        })
    }
}
