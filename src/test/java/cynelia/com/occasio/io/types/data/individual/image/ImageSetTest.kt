/*
 * Builds media items on disk and checks how image sets choose and load their variants, how a local
 * image moves into a media item, how map tiles are found by index, and how drawables arrive on the
 * main thread. The item helper writes a manifest and PNGs one pixel high. Their width is the only
 * thing that tells them apart, so each width assertion names the file that was loaded.
 * Asynchronous loads are awaited with awaitMain, which drives the main looper.
 */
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
        // Names may hold a folder, as with tiles/3.5.6.png, so the parent folder is created before
        // writing.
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
        // true picks the variant marked selected (width 4). false and null both fall back to the
        // first variant (width 2).
        assertEquals(4, set.load(true)!!.width)
        assertEquals(2, set.load(false)!!.width)
        assertEquals(2, set.load(null)!!.width)
        assertEquals(ImageSource.BundledImageSource.ImageMode.Tile, set.imageSources[1].mode)
        // the written form keeps only file names, as reset's manifest writes them
        assertEquals("""{"images":[{"image":"off.png"},{"image":"on.png"}]}""", set.toJson().toString())
        item("remote", """{"images":[{"url":"https://example.org/x.png"}]}""")
        val remote = MediaLoader.loadMediaItem("remote")
        // A url entry keeps the address as its source instead of naming a bundled file.
        assertEquals("https://example.org/x.png", ImageSet(remote, remote.manifest).imageSources[0].source)
        // A bundled source whose file does not exist loads as null rather than throwing.
        assertNull(ImageSet(ImageSource.BundledImageSource(mediaItem, "gone.png", ImageSource.BundledImageSource.ImageMode.Normal, ratios.AspectRatio.None, null, null)).load(null))
    }

    @Test
    fun resetMovesALocalImageIntoAMediaItemKeepingItsFocalArea() {
        // The content URI below is expected to resolve to this 6-pixel-wide PNG in the files
        // folder.
        ImageIO.write(BufferedImage(6, 1, BufferedImage.TYPE_INT_ARGB), "png", File(RuntimeEnvironment.getApplication().filesDir, "photo.png"))
        val image = ImageDataType(EmbeddedImage(org.json.JSONObject(
            """{"images":[{"image":"content://cynelia.com.occasio.file/internal_files/photo.png"}],"focal_area":{"x":0.5,"y":0.25}}""")))
        // After reset, the image set read through the default updatables loads the same 6-wide
        // file and keeps the focal area.
        image.reset()
        val set = image.getImageSet(cynelia.com.occasio.update_notifications.DefaultUpdatables.INSTANCE)
        assertEquals(6, set.load(null)!!.width)
        assertEquals("""{"x":0.5,"y":0.25}""", set.toJson().getJSONObject("focal_area").toString())
    }

    @Test
    fun mapTilesComeFromTheirMediaItemByZoomXAndY() {
        item("tiles", "{}", "tiles/3.5.6.png" to 8, "lighting/3.5.6.png" to 3)
        // Tile files are named zoom.x.y, so index (3, 5, 6) finds 3.5.6.png in the tiles and
        // lighting folders. No reflection file exists.
        val tile = MediaItemBitmapTileSource(MediaLoader.loadMediaItem("tiles"), "png", null, "png")(TileIndex(3, 5, 6))
        assertEquals(8, tile.color!!.width)
        assertEquals(3, tile.lighting!!.width)
        assertNull(tile.reflection)
        // Swapping x and y gives 3.6.5, which has no file, so the colour layer is null.
        assertNull(MediaItemBitmapTileSource(MediaLoader.loadMediaItem("tiles"), "png", "png", null)(TileIndex(3, 6, 5)).color)
    }

    private fun awaitMain(done: () -> Boolean) {
        // Polls up to 500 times with 10 ms sleeps, about 5 s, and idles the main looper each round
        // so posted callbacks run. On timeout it returns quietly, and the assertions that follow
        // fail.
        for (i in 0 until 500) {
            if (done()) return
            Thread.sleep(10)
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun drawablesArriveOnTheMainThreadAndTiledImagesRepeat() {
        item("pattern", """{"images":[{"image":"tile.png","mode":"tile"}]}""", "tile.png" to 5)
        val mediaItem = MediaLoader.loadMediaItem("pattern")
        val results = mutableListOf<Any>()
        val callback = object : cynelia.com.occasio.loaders.Request.Callback<android.graphics.drawable.Drawable>() {
            override fun onSuccess(result: android.graphics.drawable.Drawable) { results += result }
            override fun onFailure() { results += "failed" }
            override fun onCancelled() {}
        }
        val resources = RuntimeEnvironment.getApplication().resources
        ImageSet(mediaItem, mediaItem.manifest).load(null, resources, callback)
        // One load succeeds and this one, for a missing file, fails, so both callbacks must arrive
        // before the wait ends.
        ImageSet(ImageSource.BundledImageSource(mediaItem, "gone.png", ImageSource.BundledImageSource.ImageMode.Normal, ratios.AspectRatio.None, null, null)).loadDrawable(null, resources, callback)
        awaitMain { results.size == 2 }
        val drawable = results.filterIsInstance<android.graphics.drawable.BitmapDrawable>().single()
        assertEquals(5, drawable.bitmap.width)
        // A variant in tile mode becomes a BitmapDrawable that repeats horizontally.
        assertEquals(android.graphics.Shader.TileMode.REPEAT, drawable.tileModeX)
        assertEquals(listOf("failed"), results.filterIsInstance<String>())
        // into a view, a tiled image becomes the background
        val view = android.widget.ImageView(RuntimeEnvironment.getApplication())
        val loaded = mutableListOf<Boolean>()
        ImageSet(mediaItem, mediaItem.manifest).loadInto(null, view, object : cynelia.com.occasio.loaders.LoadCallback {
            override fun onSuccess() { loaded += true }
            override fun onFailure() { loaded += false }
            override fun onCancelled() {}
        })
        awaitMain { loaded.isNotEmpty() }
        assertEquals(listOf(true), loaded)
        assertEquals(5, (view.background as android.graphics.drawable.BitmapDrawable).bitmap.width)
        assertNull(view.drawable)
    }
}
