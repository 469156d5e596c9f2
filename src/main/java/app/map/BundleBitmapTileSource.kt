/*
 * Produces bitmap tiles by filling each layer's path template with the tile index and decoding
 * that image from a bundle. invoke loads the color, reflection, normal and lighting layers
 * independently. A layer comes back null when its template is null or its file can't be opened or
 * decoded.
 */
package app.map

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.tile.TileFactory
import com.pelvirel.maplayr.model.map.tile.Tile
import com.pelvirel.maplayr.model.map.tile.TileIndex
import java.io.IOException

data class BundleBitmapTileSource(private val bundle: BundleSource, private val pathTile: Tile<String>) :
    TileFactory<Bitmap> {
    private fun loadBitmap(pathTemplate: String, index: TileIndex): Bitmap? {
        val path = resolvePath(pathTemplate, index)
        return try {
            bundle.openStream(path).use { BitmapFactory.decodeStream(it) }
        } catch (_: IOException) {
            null
        }
    }

    /**
     * For example, "t/{z}/{x}_{y}.png" at x=3, y=5 and zoom 2 becomes "t/2/3_5.png".
     */
    private fun resolvePath(pathTemplate: String, index: TileIndex): String {
        return pathTemplate
            .replace("{x}", index.x.toString())
            .replace("{y}", index.y.toString())
            .replace("{z}", index.zoom.toString())
    }

    override fun invoke(tileIndex: TileIndex): Tile<Bitmap> {
        val color = pathTile.color?.let { loadBitmap(it, tileIndex) }
        val reflection = pathTile.reflection?.let { loadBitmap(it, tileIndex) }
        val normal = pathTile.normal?.let { loadBitmap(it, tileIndex) }
        val lighting = pathTile.lighting?.let { loadBitmap(it, tileIndex) }
        return Tile(color, reflection, normal, lighting)
    }
}
