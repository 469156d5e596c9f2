/*
 * Callbacks fired when a texture for a renderer, or a tile at an index, becomes available.
 */
package app.map.texture

import app.gl.GlTexture
import app.map.TerrainRenderer
import com.pelvirel.maplayr.model.map.tile.Tile
import com.pelvirel.maplayr.model.map.tile.TileIndex

interface TileObserver {
    fun onTextureReady(pTileColorTransformation: TerrainRenderer, pOpenGLTexture: GlTexture)

    fun onTileReady(pTileIndex: TileIndex, pTile: Tile<GlTexture>)
}
