package app.map

import android.graphics.Bitmap
import app.tile.RootIndices
import app.tile.TileFactory

data class Terrain(
    val mapBackgroundColor: Int,
    val tileSize: Float,
    val rootIndices: RootIndices,
    val maxZoomLevel: Int,
    val bitmapTileSource: TileFactory<Bitmap>,
    val tileColorTransformation: TerrainRenderer?
) {

    /**
     * Reciprocal of the full map width in pixels at maxZoomLevel. maxZoomLevel must stay below 31
     * for the Int shift to hold.
     */
    val resolution: Double
        get() {
            // The highest resolution is reached in the Tile which is rendered at the largest zoom level.
            val tilesAtHighestZoomLevelSquareRoot = (1 shl this.maxZoomLevel).toDouble()
            // For example, tileSize 256 and maxZoomLevel 2 give 1 / (256 × 4) = 1/1024.
            return 1.0 / (this.tileSize * tilesAtHighestZoomLevelSquareRoot)
        }
}
