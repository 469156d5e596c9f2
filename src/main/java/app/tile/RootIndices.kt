/*
 * Immutable block of tiles given by a top-left tile index, width and height.
 */
package app.tile

import com.pelvirel.maplayr.model.map.tile.TileIndex

data class RootIndices(
    private val topLeft: TileIndex,
    private val width: Int,
    private val height: Int
) {
    fun getHeight(): Int = height
    fun getTopLeft(): TileIndex = topLeft
    fun getWidth(): Int = width
}
