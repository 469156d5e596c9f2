package app.map.texture

import android.graphics.Bitmap
import android.opengl.EGLContext
import app.render.TileTextureLoader
import app.tile.TileFactory
import java.util.concurrent.CountDownLatch

object MapModelLoader {
    private val tag = ""
    /**
     * One loader thread is started when this object is first used, and every TileManager shares
     * it.
     */
    private val renderThread: TileTextureLoader = TileTextureLoader().also{it.start()}
    private val tileManagers: MutableMap<TileFactory<Bitmap>, TileManager> =
        java.util.HashMap<TileFactory<Bitmap>, TileManager>()

    fun setSwapInterval(pSwapInterval: Int) {
        renderThread.enqueueHandle(pSwapInterval)
    }

    val eglContext: EGLContext?
        get() = renderThread.eglContext
    val readyLatch: CountDownLatch
        get() = renderThread.initLatch

    /**
     * Called when a map view gets a map; the first call starts the loader thread and its EGL
     * context, which the map's renderer shares.
     */
    fun onMapAttached() = Unit

    fun getTag(): String {
        return tag
    }

    /**
     * Synchronized, so each source, matched by equals and hashCode, gets exactly one TileManager.
     * Managers are never removed.
     */
    @Synchronized
    fun getTileManager(tileSource: TileFactory<Bitmap>): TileManager {
        var tileManager: TileManager? = tileManagers[tileSource]
        if (tileManager == null) {
            tileManager = TileManager(tileSource, renderThread)
            tileManagers[tileSource] = tileManager
        }
        return tileManager
    }
}
