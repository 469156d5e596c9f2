/*
 * Supplies map tiles for a media item by loading bundled bitmaps whose file names come from the
 * tile index. Each tile always tries a colour layer from "tiles". It adds reflection and lighting
 * layers from their own folders only when a format is given for them. All three layers share the
 * same zoom.x.y name, and any layer is null if its load yields nothing.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.map

import android.graphics.Bitmap

import cynelia.com.occasio.io.types.data.individual.image.ImageSource
import cynelia.com.occasio.io.types.data.media.MediaItem

import com.pelvirel.maplayr.model.map.tile.Tile
import com.pelvirel.maplayr.model.map.tile.TileIndex

import app.tile.TileFactory

import ratios.AspectRatio
import imagesets.ImageSet

/**
 * As a data class, two sources are equal when the media item and all three formats match.
 */
data class MediaItemBitmapTileSource (
	private val mediaItem: MediaItem,
	private val colorFormat: String,
	private val reflectionsFormat: String?,
	private val lightingFormat: String?,
): TileFactory<Bitmap> {

	/**
	 * The bundled path is "<path>/<zoom>.<x>.<y>.<format>", built from the tile index; with path
	 * "tiles" and format "png" it reads "tiles/<zoom>.<x>.<y>.png".
	 */
	private fun loadImageFromPath (path: String, tileIndex: TileIndex, format: String, mediaItem: MediaItem): Bitmap? = ImageSet(
		ImageSource.BundledImageSource(mediaItem, "$path/${tileIndex.zoom}.${tileIndex.x}.${tileIndex.y}.$format", ImageSource.BundledImageSource.ImageMode.Normal, AspectRatio.None, null, null)
	)
		.load(null)

	/**
	 * Example: zoom 3, x 4, y 5, colorFormat "jpg", reflectionsFormat null, lightingFormat "png"
	 * gives colour from "tiles/3.4.5.jpg", no reflection, and lighting from "lighting/3.4.5.png".
	 */
	override fun invoke(tileIndex: TileIndex) = Tile(
		color = loadImageFromPath("tiles", tileIndex, colorFormat, mediaItem),
		reflection = reflectionsFormat?.let { loadImageFromPath("reflection", tileIndex, it, mediaItem) },
		lighting = lightingFormat?.let { loadImageFromPath("lighting", tileIndex, it, mediaItem) },
	)
}
