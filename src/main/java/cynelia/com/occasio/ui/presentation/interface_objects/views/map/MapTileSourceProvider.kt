/*
 * Hands out one tile source per media item and format, caching each in a process-wide map. Each
 * source loads a tile on request from a path under tiles/ built from the tile index and format,
 * without caching the image. When loading returns null, the source reports Empty.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.map

import cynelia.com.occasio.io.types.data.individual.image.ImageRequest
import cynelia.com.occasio.io.types.data.media.MediaItem

import com.pelvirel.maplayr.model.map.tile.TileImageSource

import cache.CacheMode
import loader.BitmapLoader

object MapTileSourceProvider {

    private val tileImageSources = hashMapOf<TileImageSourceKey, TileImageSource>()

    fun getTileImageSource(mediaItem: MediaItem, format: String): TileImageSource {
        val key = TileImageSourceKey(mediaItem, format)
        return tileImageSources[key] ?: TileImageSource { tileIndex ->
            val path = "tiles/${tileIndex.c()}.${tileIndex.a()}.${tileIndex.b()}.$format"
            val builder = ImageRequest.Builder(mediaItem, path, ImageRequest.Builder.Mode.Normal, CacheMode.None, null, null)
            val bitmap = BitmapLoader(builder).load(null)
            if (bitmap != null) {
                TileImageSource.Result.Success(bitmap)
            } else {
                TileImageSource.Result.Empty
            }
        }.also {
            // Storing the new source lets later calls with an equal key reuse it instead of
            // building another.
            tileImageSources[key] = it
        }
    }

    private data class TileImageSourceKey(
        val mediaItem: MediaItem,
        val format: String
    )
}
