/*
 * Serves tiles and textures from its TileCache, and on a miss asks the TileTextureLoader to
 * produce them while returning null for now. When the loader calls back, the result is stored in
 * the cache and passed to every registered observer. New observers wait in a pending set and join
 * the live set at the start of the next callback, so addObserver never waits for a notification
 * loop to finish.
 */
package app.map.texture

import android.graphics.Bitmap
import app.gl.GlTexture
import app.map.TerrainRenderer
import app.render.TileTextureLoader
import app.tile.TileFactory
import com.pelvirel.maplayr.model.map.tile.Tile
import com.pelvirel.maplayr.model.map.tile.TileIndex
import java.util.WeakHashMap
import java.util.concurrent.Semaphore

class TileManager(
    private val tileSource: TileFactory<Bitmap>,
    private val textureFactory: TileTextureLoader
) :
    TileObserver {
    private val cache: TileCache = TileCache()

    /**
     * Observers are weak keys, so one that is otherwise unreachable drops out without an explicit
     * remove; the Unit values carry nothing.
     */
    private val observers = WeakHashMap<TileObserver, Unit>()
    /**
     * Fair binary semaphores: both callbacks take observersLock before pendingLock, while
     * addObserver takes only pendingLock.
     */
    private val observersLock = Semaphore(1, true)

    private val pendingObservers = WeakHashMap<TileObserver, Unit>()
    private val pendingLock = Semaphore(1, true)

    init {
        textureFactory.registerSourceObserver(tileSource, this)
        textureFactory.addObserver(this)
    }

    override fun onTextureReady(
        pTileColorTransformation: TerrainRenderer,
        pOpenGLTexture: GlTexture
    ) {
        cache.putTexture(pTileColorTransformation, pOpenGLTexture)
        observersLock.acquire()
        pendingLock.acquire()
        observers.putAll(pendingObservers)
        pendingObservers.clear()
        pendingLock.release()
        for ((key) in observers) {
            key.onTextureReady(pTileColorTransformation, pOpenGLTexture)
        }
        observersLock.release()
    }

    override fun onTileReady(pTileIndex: TileIndex, pTile: Tile<GlTexture>) {
        cache.putTile(pTileIndex, pTile)
        observersLock.acquire()
        pendingLock.acquire()
        observers.putAll(pendingObservers)
        pendingObservers.clear()
        pendingLock.release()
        for ((key) in observers) {
            key.onTileReady(pTileIndex, pTile)
        }
        observersLock.release()
    }

    fun addObserver(openGLTextureTileManagerObserver: TileObserver) {
        pendingLock.acquire()
        pendingObservers[openGLTextureTileManagerObserver] = Unit
        pendingLock.release()
    }

    fun getTexture(tileColorTransformation: TerrainRenderer): GlTexture? {
        val texture: GlTexture? = cache.getTexture(tileColorTransformation)
        if (texture != null) {
            return texture
        }
        // A miss enqueues a request and returns null, and the texture arrives later through
        // onTextureReady.
        textureFactory.enqueueColorTransform(tileColorTransformation)
        return null
    }

    fun getTile(tileIndex: TileIndex): Tile<GlTexture>? {
        val tileOrNull = cache.getTile(tileIndex)
        if (tileOrNull != null) {
            return tileOrNull
        }
        textureFactory.enqueueTileToLoad(tileSource, tileIndex)
        return null
    }
}
