/*
 * Keeps tiles keyed by tile index and textures keyed by renderer, each behind a SoftReference, so
 * the garbage collector may drop them under memory pressure and readers then get null. Every read
 * and write is synchronized on the cache instance.
 */
package app.map.texture

import app.gl.GlTexture
import app.map.TerrainRenderer
import com.pelvirel.maplayr.model.map.tile.Tile
import com.pelvirel.maplayr.model.map.tile.TileIndex
import java.lang.ref.SoftReference

class TileCache {
    /**
     * A cleared SoftReference stays in the map, so getTile returns null for it just as for an
     * index that was never put.
     */
    private val tilesByIndex: MutableMap<TileIndex, SoftReference<Tile<GlTexture>?>> = LinkedHashMap()
    private val texturesByTransformation: MutableMap<TerrainRenderer, SoftReference<GlTexture?>> =
        LinkedHashMap()

    @Synchronized
    fun getTile(pTileIndex: TileIndex): Tile<GlTexture>? {
        val tileReference = tilesByIndex[pTileIndex]
        return tileReference?.get()
    }

    @Synchronized
    fun getTexture(pTileColorTransformation: TerrainRenderer): GlTexture? {
        val textureReference: SoftReference<GlTexture?>? =
            texturesByTransformation[pTileColorTransformation]
        return textureReference?.get()
    }

    @Synchronized
    fun putTexture(
        pTileColorTransformation: TerrainRenderer,
        pOpenGLTexture: GlTexture
    ) {
        texturesByTransformation[pTileColorTransformation] = SoftReference(pOpenGLTexture)
    }

    @Synchronized
    fun putTile(pTileIndex: TileIndex, pTile: Tile<GlTexture>) {
        tilesByIndex[pTileIndex] = SoftReference(pTile)
    }
}
