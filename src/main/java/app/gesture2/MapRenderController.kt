/*
 * Records the map's root layer into a Picture on the calling thread and passes it to
 * BackgroundRenderer. Frames are dropped until scheduleRender's posted setup has set the viewport
 * and opened drawLatch. Runnables added by queueDrawFinished or drawBlocking go along with the
 * next accepted draw and run on the render thread after it. While camera, location markers or
 * terrain are animating, each frame invalidates the root to ask for another.
 */
package app.gesture2

import android.annotation.SuppressLint
import android.graphics.Picture
import android.view.Surface
import com.pelvirel.maplayr.MapView
import com.pelvirel.maplayr.MapViewFrameContext
import java.util.concurrent.CountDownLatch

class MapRenderController(
    private val mapView: MapView,
    surface: Surface,
) {
    private val renderer = BackgroundRenderer(mapView, surface)

    /**
     * Caches that drawLatch has opened, so later frames skip the latch check.
     */
    private var isReady = false
    private val drawLatch = CountDownLatch(1)
    /**
     * These runnables are handed to the next draw and are cleared only when requestDraw returns
     * true.
     */
    private val pendingDrawFinished = ArrayList<Runnable>()
    fun postInvalidateRoot() {
        mapView.rootMapLayer.postInvalidate()
    }
    fun drawFrame(mapViewFrameContext: MapViewFrameContext) {
        // Skip frames until the renderer setup has finished once.
        if (!isReady) {
            if (drawLatch.count != 0L) {
                return
            }
            isReady = true
        }

        // With a zero width or height, nothing is recorded or scheduled, and pending runnables
        // stay queued.
        if (mapViewFrameContext.mapViewContext.width > 0 && mapViewFrameContext.mapViewContext.height > 0) {
            val picture = Picture()
            val canvas = picture.beginRecording(
                mapViewFrameContext.mapViewContext.width,
                mapViewFrameContext.mapViewContext.height
            )
            // The finally block ends the recording even if drawContent throws.
            try {
                mapView.rootMapLayer.drawContent(canvas)
            } finally {
                picture.endRecording()
            }
            val latestDraw = LatestDraw(
                mapViewFrameContext = mapViewFrameContext,
                mapLayersPicture = picture
            )

            // Copying with toList lets the clear below leave the render thread's list intact. An
            // empty list is passed as null, so no task set is queued.
            if (renderer.requestDraw(
                    latestDraw = latestDraw,
                    tasks = pendingDrawFinished
                        .takeIf(List<Runnable>::isNotEmpty)
                        ?.toList()
                )
            ) {
                pendingDrawFinished.clear()
            }

            val animationsRunning =
                mapViewFrameContext.cameraPosition.isAnimating ||
                        mapViewFrameContext.locationMarkers.any { it.isAnimating } ||
                        mapViewFrameContext.animatingTerrainConfigurations.isAnimating

            if (animationsRunning) {
                invalidateRoot()
            }
        }
    }

    fun invalidateRoot() {
        mapView.rootMapLayer.invalidate()
    }

    /**
     * The order matters: the viewport is set, then the latch opens, then the invalidation produces
     * the first frame that passes the gate.
     */
    fun scheduleRender() {
        renderer.post {
            renderer.mapGLRenderer.setViewport(mapView.width, mapView.height)
            drawLatch.countDown()
            postInvalidateRoot()
        }
    }

    fun quitRenderer() {
        renderer.quit()
    }

    @SuppressLint("WrongCall")
    fun drawBlocking() {
        // Blocks until scheduleRender's setup has run on the render thread.
        drawLatch.await()

        // Wait for a single draw call
        val completedLatch = CountDownLatch(1)
        val finishTask = Runnable {
            completedLatch.countDown()
        }
        pendingDrawFinished += finishTask
        val nextFrame = mapView.drawFrame()
        // With no frame, the latch is released at once, but finishTask stays pending and runs
        // harmlessly with a later draw.
        if (nextFrame == null) {
            completedLatch.countDown()
            return
        } else {
            drawFrame(nextFrame)
            // finishTask is still listed when the size was zero or requestDraw failed.
            if (finishTask in pendingDrawFinished) {
                // No draw was posted, so there is nothing to wait for. The task stays pending for a
                // later draw.
                return
            }
            // Waits until the render thread runs finishTask after drawing this frame.
            completedLatch.await()
        }
    }

    fun queueDrawFinished(drawingFinished: Runnable) {
        pendingDrawFinished += drawingFinished
        // The invalidation produces a frame to carry the runnable.
        invalidateRoot()
    }
}
