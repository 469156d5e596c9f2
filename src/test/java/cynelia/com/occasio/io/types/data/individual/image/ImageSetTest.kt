package cynelia.com.occasio.io.types.data.individual.image

import com.pelvirel.maplayr.model.map.tile.TileIndex
import cynelia.com.occasio.ui.presentation.interface_objects.views.map.MediaItemBitmapTileSource
import imagesets.ImageSet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import storage.MediaLoader
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ImageSetTest {

    private fun item(id: String, manifest: String, vararg pngs: Pair<String, Int>): File {
        val directory = File(RuntimeEnvironment.getApplication().filesDir, "media/$id").apply { mkdirs() }
        File(directory, "manifest.json").writeText(manifest)
        for ((name, width) in pngs) {
            File(directory, name).apply { parentFile!!.mkdirs() }.let { ImageIO.write(BufferedImage(width, 1, BufferedImage.TYPE_INT_ARGB), "png", it) }
        }
        return directory
    }

    @Test
    fun mediaManifestImageSetLoadsEachVariant() {
        item("button", """{"images":[{"image":"off.png"},{"image":"on.png","selected":true,"mode":"tile"}]}""", "off.png" to 2, "on.png" to 4)
        val mediaItem = MediaLoader.loadMediaItem("button")
        val set = ImageSet(mediaItem, mediaItem.manifest)
        assertEquals(4, set.load(true)!!.width)
        assertEquals(2, set.load(false)!!.width)
        assertEquals(2, set.load(null)!!.width)
        assertEquals(ImageSource.BundledImageSource.ImageMode.Tile, set.imageSources[1].mode)
        // the written form keeps only file names, as reset's manifest writes them
        assertEquals("""{"images":[{"image":"off.png"},{"image":"on.png"}]}""", set.toJson().toString())
        assertNull(ImageSet(ImageSource.BundledImageSource(mediaItem, "gone.png", ImageSource.BundledImageSource.ImageMode.Normal, ratios.AspectRatio.None, null, null)).load(null))
    }

    @Test
    fun mapTilesComeFromTheirMediaItemByZoomXAndY() {
        item("tiles", "{}", "tiles/3.5.6.png" to 8, "lighting/3.5.6.png" to 3)
        val tile = MediaItemBitmapTileSource(MediaLoader.loadMediaItem("tiles"), "png", null, "png")(TileIndex(3, 5, 6))
        assertEquals(8, tile.color!!.width)
        assertEquals(3, tile.lighting!!.width)
        assertNull(tile.reflection)
        assertNull(MediaItemBitmapTileSource(MediaLoader.loadMediaItem("tiles"), "png", "png", null)(TileIndex(3, 6, 5)).color)
    }
}
