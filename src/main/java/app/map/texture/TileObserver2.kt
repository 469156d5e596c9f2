/*
 * Declares the same two ready callbacks as TileObserver, but as a separate type that is not
 * interchangeable with it.
 */
package app.map.texture

import app.gl.GlTexture
import app.map.TerrainRenderer
import com.pelvirel.maplayr.model.map.tile.Tile
import com.pelvirel.maplayr.model.map.tile.TileIndex

interface TileObserver2 {
    fun onTextureReady(pTileColorTransformation: TerrainRenderer, pOpenGLTexture: GlTexture)

    fun onTileReady(pTileIndex: TileIndex, pTile: Tile<GlTexture>)
}
