/*
 * Runs map drawing on its own HandlerThread. Callers hand frames to requestDraw, which keeps only
 * the newest LatestDraw and keeps at most one draw message queued. When that message is handled,
 * the newest frame is drawn and then every queued task list runs in order. The post method runs
 * closures on the same thread. The quit method queues the thread shutdown and renderer release
 * behind the messages already waiting. The MapGlRenderer comes from the UnsyncronizedLazy
 * delegate, built from the map view's context, the map view and the surface.
 */
package app.gesture2

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.Surface
import app.util.IdCounter
import com.pelvirel.maplayr.MapView
import com.pelvirel.maplayr.model.utils.UnsyncronizedLazy
import app.render.MapGlRenderer
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicReference

class BackgroundRenderer(mapView: MapView, surface: Surface) {
    inner class RenderHandler(looper: Looper) : Handler(looper) {
        /**
         * Each scheduleDraw overwrites this value, so frames set between two draw messages are
         * dropped and only the latest one is drawn.
         */
        private val pendingDraw = AtomicReference<LatestDraw?>(null)
        /**
         * Task lists from several scheduleDraw calls build up here until the next draw message
         * runs them.
         */
        private val pendingTasks = LinkedBlockingDeque<List<Runnable>>()
        override fun handleMessage(msg: Message) {
            // Runnables from post go through the Message callback, not through this method, so
            // only draw messages reach this branch.
            if (msg.what == messageWhat) {
                // Do a single draw call with the most recent parameters.
                pendingDraw.get()?.run {
                    mapGLRenderer.draw(mapViewFrameContext, mapLayersPicture)
                }
                val tasks: MutableList<List<Runnable>> = ArrayList<List<Runnable>>()
                // The drainTo call takes a snapshot, so tasks offered while these run wait for the
                // next draw message.
                if (pendingTasks.drainTo(tasks) > 0) {
                    for (taskSet in tasks) {
                        for (task in taskSet) {
                            task.run()
                        }
                    }
                }
            }
        }

        /**
         * Schedules a draw between message handling
         *
         * @param latestDraw Latest draw to request
         * @param tasks Tasks to execute directly after the next draw
         */
        fun scheduleDraw(
            latestDraw: LatestDraw,
            tasks: List<Runnable>?,
        ): Boolean {
            // Signal the next draw frame request.
            pendingDraw.set(latestDraw)
            // A null list queues nothing.
            tasks?.let(pendingTasks::offer)
            // A draw message that is already queued will read the newly set pendingDraw when it
            // runs. No second message is needed, and the replaced frame is logged as skipped. This
            // path still returns true.
            if (!hasMessages(messageWhat)) {
                if (!sendEmptyMessage(messageWhat)) {
                    Log.w(
                        "BackgroundRenderHandler",
                        "Failed to send message to background thread"
                    )
                    // Here sendEmptyMessage failed, for example because the looper has quit.
                    return false
                }
            } else {
                Log.w("BackgroundRenderHandler", "Skipping frame")
            }
            return true
        }

        /**
         * A message code from IdCounter.nextId(), used to pick out this handler's draw messages.
         */
        private val messageWhat: Int = IdCounter.nextId()
    }

    val mapGLRenderer by UnsyncronizedLazy {
        MapGlRenderer(mapView.context, mapView, surface)
    }
    private val renderThread: HandlerThread = HandlerThread("MVRender" + IdCounter.nextId())
    private val renderHandler: RenderHandler

    /**
     * HandlerThread.getLooper blocks until the started thread has its looper, so the thread must
     * be started first.
     */
    init {
        renderThread.start()
        renderHandler = RenderHandler(renderThread.looper)
    }

    fun post(closure : () -> Unit) {
        renderHandler.post {
            closure()
        }
    }

    /**
     * Schedules a draw for the background thread
     *
     * @param latestDraw Latest frame draw
     */
    fun requestDraw(
        latestDraw: LatestDraw,
        tasks: List<Runnable>?,
    ): Boolean {
        return renderHandler.scheduleDraw(latestDraw, tasks)
    }

    /**
     * Quit the rendering message queue
     */
    fun quit() {
        // Posting queues the release behind work already on the render thread, so the release runs
        // on that thread.
        renderHandler.post {
            quitAndRelease()
        }
    }

    private fun quitAndRelease() {
        // Quit rendering
        renderThread.quit()
        // This still runs after quit(), because it is inside the message being handled. Messages
        // that have not been delivered yet are dropped.
        mapGLRenderer.release()
    }
}
