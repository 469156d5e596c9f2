/*
 * Checks TileManager's cache path. A tile not yet present gives null; once onTileReady reports it,
 * the manager tells its observers and then serves that same tile. The TileFactory source builds a
 * 1x1 bitmap for any index, but no upload happens here, so the GlTexture tile is handed in
 * directly.
 */
package app.map.texture

import android.graphics.Bitmap
import app.gl.GlTexture
import app.render.TileTextureLoader
import app.map.TerrainRenderer
import app.tile.TileFactory
import com.pelvirel.maplayr.model.map.tile.Tile
import com.pelvirel.maplayr.model.map.tile.TileIndex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TileManagerTest {

    @Test
    fun aMissedTileIsLoadedHandedToObserversAndThenServedFromTheCache() {
        val source = object : TileFactory<Bitmap> {
            override fun invoke(index: TileIndex) = Tile(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        }
        // The loader thread is not started here: without a GPU its uploads are played by hand.
        val loader = TileTextureLoader()
        val manager = TileManager(source, loader)
        val received = mutableListOf<TileIndex>()
        manager.addObserver(object : TileObserver {
            // Texture notifications are ignored; only tile arrivals are recorded.
            override fun onTextureReady(pTileColorTransformation: TerrainRenderer, pOpenGLTexture: GlTexture) = Unit
            override fun onTileReady(pTileIndex: TileIndex, pTile: Tile<GlTexture>) {
                received += pTileIndex
            }
        })
        val index = TileIndex(17, 66991, 43293)

        // The first lookup misses and returns null at once rather than waiting for a load.
        assertNull(manager.getTile(index))
        val uploaded = Tile(GlTexture(7))
        manager.onTileReady(index, uploaded)

        assertEquals(listOf(index), received)
        // assertSame requires the cache to return the very object passed to onTileReady.
        assertSame(uploaded, manager.getTile(index))
    }
}
