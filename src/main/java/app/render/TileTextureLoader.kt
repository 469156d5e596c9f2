/*
 * Runs a dedicated thread that owns an EGL context and does GPU work that other threads queue up:
 * texture deletions, color-transform renders and tile texture uploads. Producers call the enqueue
 * methods, which add to lists guarded by one monitor and wake the thread. Each pass of the run
 * loop frees all pending deletions, then handles at most one color transform and one tile. Every
 * general observer hears about each transform texture, while a tile reaches only the observer
 * registered for its source. Callers should await initLatch before reading eglContext.
 */
package app.render

import android.graphics.Bitmap
import android.opengl.EGL14
import android.opengl.EGLContext
import android.opengl.GLES20
import app.map.TerrainRenderer
import app.tile.TileFactory
import com.pelvirel.maplayr.model.map.tile.Tile
import com.pelvirel.maplayr.model.map.tile.TileIndex
import app.gl.GlTexture
import render.TextureUploader
import app.map.texture.TileObserver
import egl.EglCore
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Semaphore

class TileTextureLoader: Thread()
{
    /**
     * Queue key for one tile request; equality on source and index lets duplicate requests be
     * detected and lets remove find the entry again after loading.
     */
    private class TileToLoad(val tileSource: TileFactory<Bitmap>, val tileIndex: TileIndex)
    {
        override fun equals( other: Any?): Boolean
        {
            if ( this === other )
            {
                return true
            }

            if (other !is TileToLoad)
            {
                return false
            }

            if (tileSource != other.tileSource)
            {
                return false
            }
            if (tileIndex != other.tileIndex)
            {
                return false
            }
            return true
        }

        override fun hashCode(): Int
        {
            var result = tileSource.hashCode()
            // Combines both fields that equals compares, so equal keys always hash alike.
            result = 31 * result + tileIndex.hashCode()
            return result
        }

        override fun toString(): String = "TileToLoad(tileSource=$tileSource, tileIndex=$tileIndex)"
    }

    /**
     * Set on the loader thread in initEglContext and cleared when the thread ends; null before
     * start and after shutdown.
     */
    private var _eglContext: EGLContext? = null
    val eglContext: EGLContext?
        get() = _eglContext

    /**
     * Fair single-permit semaphores act as mutexes that hand the lock to waiting threads in
     * arrival order.
     */
    private val sourceObserversLock = Semaphore(1, true)
    /**
     * Holds one observer per tile source; registering the same source again replaces the earlier
     * observer.
     */
    private val sourceObservers = LinkedHashMap<TileFactory<Bitmap>, TileObserver>()

    private val observersLock = Semaphore(1, true)
    private val observers = ArrayList<TileObserver>()

    /**
     * Monitor guarding pendingHandles, tilesToLoad and colorTransforms; every enqueue notifies it
     * so a waiting loader wakes.
     */
    private val lock = Object()
    /**
     * Counted down once the context exists and is current, so a thread that awaited it sees a
     * non-null eglContext.
     */
    val initLatch = CountDownLatch(1)

    private val pendingHandles = ArrayList<Int>()
    private val tilesToLoad = ArrayList<TileToLoad>()
    private val colorTransforms = ArrayList<TerrainRenderer>()

    private fun hasTileToLoad(tilesToLoad: List<TileToLoad>, source: TileFactory<Bitmap>, tileIndex: TileIndex) =
        tilesToLoad.any { it.tileSource == source && it.tileIndex == tileIndex }

    private fun initEglContext()
    {
        // A pbuffer surface lets this offscreen thread have a current context for its GL calls
        // without drawing to a window.
        val eglRenderTargets = EglCore()
        _eglContext = eglRenderTargets.context

        val eglSurface = eglRenderTargets.createPbufferSurface()
        eglRenderTargets.makeCurrent(eglSurface)
    }

    private fun releaseEglContext()
    {
        // Reads the display, surface and context current on the calling thread, so this tears down
        // correctly only when run on the loader thread itself.
        val display = EGL14.eglGetCurrentDisplay()
        val surface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW)
        val context = EGL14.eglGetCurrentContext()
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
        EGL14.eglDestroySurface(display, surface)
        EGL14.eglDestroyContext(display, context)
        EGL14.eglReleaseThread()
        _eglContext = null
    }

    /**
     * Both peek without removing; an entry stays queued until processed, so an identical request
     * arriving meanwhile is treated as a duplicate and not added again.
     */
    private fun nextColorTransform() = colorTransforms.firstOrNull()

    private fun nextTileToLoad() = tilesToLoad.firstOrNull()

    private fun removeTileToLoad(tileToLoad: TileToLoad) {
        synchronized(lock) {
            tilesToLoad.remove(tileToLoad)
        }
    }

    private fun removeColorTransform(transform: TerrainRenderer) {
        synchronized(lock) {
            colorTransforms.remove(transform)
        }
    }

    fun registerSourceObserver(source: TileFactory<Bitmap>, observer: TileObserver)
    {
        sourceObserversLock.acquire()
        sourceObservers[source] = observer
        sourceObserversLock.release()
    }

    fun addObserver(observer: TileObserver)
    {
        observersLock.acquire()
        observers.add(observer)
        observersLock.release()
    }

    fun enqueueHandle(handle: Int)
    {
        // Handles are only collected here and deleted later on the loader thread, where its
        // context is current.
        synchronized (lock) {
            pendingHandles.add(handle)
            lock.notifyAll()
        }
    }

    fun enqueueColorTransform(tileColorTransformation: TerrainRenderer)
    {
        synchronized(lock) {
            if (!colorTransforms.contains(tileColorTransformation))
            {
                colorTransforms.add(tileColorTransformation)
            }

            lock.notifyAll()
        }
    }

    fun enqueueTileToLoad(source: TileFactory<Bitmap>, tileIndex: TileIndex)
    {
        synchronized(lock) {
            if (!hasTileToLoad(tilesToLoad, source, tileIndex))
            {
                tilesToLoad.add((TileToLoad(source, tileIndex)))
            }

            lock.notifyAll()
        }
    }

    override fun run()
    {
        name = "MVTexFac$id"

        initEglContext()
        initLatch.countDown()

        val deleteHandles = ArrayList<Int>()

        try
        {
        // Interrupting the thread while it waits in lock.wait throws InterruptedException, which
        // leaves the loop and still reaches the finally block.
        while (!isInterrupted)
        {
            var tileToLoad: TileToLoad? = null
            var colorTransform: TerrainRenderer? = null

            // Block until a tile, a color transform or a texture deletion is pending
            while ( tileToLoad == null && deleteHandles.isEmpty() && (colorTransform == null))
            {
                synchronized(lock)
                {
                    tileToLoad = nextTileToLoad()
                    colorTransform = nextColorTransform()

                    while (pendingHandles.isNotEmpty())
                    {
                        // Moves every pending handle in FIFO order so one deleteTextures call
                        // frees them all, e.g. queued handles 4, 9, 12 become the array [4, 9,
                        // 12].
                        deleteHandles.add(pendingHandles.removeAt(0))
                    }

                    // Waits only when all three queues are empty; the outer loop re-checks after
                    // waking, which also absorbs spurious wakeups.
                    if (tileToLoad == null && deleteHandles.isEmpty() && colorTransform == null)
                    {
                        lock.wait()
                    }
                }
            }

            if (deleteHandles.isNotEmpty())
            {
                TextureUploader.deleteTextures(deleteHandles.toIntArray())
                deleteHandles.clear()
            }

            colorTransform?.let {
                val c = GlTexture(TextureUploader.uploadBitmap(it.render()))

                // Submits the upload commands before observers are told the texture is ready.
                GLES20.glFlush()

                observersLock.acquire()
                observers.forEach { o -> o.onTextureReady(it, c) }
                observersLock.release()

                // Removed only after observers are notified, so enqueuing the same transform
                // during rendering does not queue it twice.
                removeColorTransform(it)
            }

            tileToLoad?.let {
                val dataTile = it.tileSource(it.tileIndex)

                // Each absent bitmap becomes a null slot, so a tile with only color data carries
                // one texture and three nulls.
                val newTile = Tile(
                    dataTile.color?.let { m -> GlTexture(TextureUploader.uploadBitmap(m)) },
                    dataTile.reflection?.let { m -> GlTexture(TextureUploader.uploadBitmap(m)) },
                    dataTile.normal?.let { m -> GlTexture(TextureUploader.uploadBitmap(m)) },
                    dataTile.lighting?.let { m -> GlTexture(TextureUploader.uploadBitmap(m)) }
                )

                GLES20.glFlush()

                sourceObserversLock.acquire()
                // Only the observer registered for this tile's source is told; with none
                // registered, the uploaded tile is delivered nowhere.
                sourceObservers[it.tileSource]?.onTileReady(it.tileIndex, newTile)
                sourceObserversLock.release()

                removeTileToLoad(it)
            }
        }
        }
        finally
        {
            // Runs whenever the loop exits, including by exception, so the context and pbuffer are
            // destroyed along with the thread.
            releaseEglContext()
        }
    }

}
