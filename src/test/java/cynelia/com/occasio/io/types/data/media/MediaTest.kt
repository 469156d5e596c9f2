/*
 * Checks that fonts and media values read their media items from the files folder, and that a font
 * falls back through its priority list. Also checks that a media value keeps its loaded item until
 * an update for that item's id is posted.
 */
package cynelia.com.occasio.io.types.data.media

import cynelia.com.occasio.io.types.PrimitiveWrapper
import cynelia.com.occasio.io.types.data.individual.font.Font
import cynelia.com.occasio.update_notifications.UpdatablesSet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import storage.MediaLoader
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MediaTest {

    private fun item(id: String, manifest: String): File {
        val directory = File(RuntimeEnvironment.getApplication().filesDir, "media/$id").apply { mkdirs() }
        File(directory, "manifest.json").writeText(manifest)
        return directory
    }

    @Test
    fun customFontComesFromItsMediaItemAndFallsBackBySystemFont() {
        // The manifest maps the font name Title to title.ttf, and a 16-byte file is written under
        // that name.
        File(item("font-item", """{"fonts":{"Title":"title.ttf"}}"""), "title.ttf").writeBytes(ByteArray(16))
        val custom = Font.CREATOR.withPrimitive(PrimitiveWrapper.String(
            """{"priority":[{"type":"custom","media":"font-item","font":"Title"}]}""")) as Font
        assertNotNull(custom.resolveTypeface())
        // The first entry names a font the manifest lacks, so the serif bold system font is used
        // instead.
        val fallback = Font.CREATOR.withPrimitive(PrimitiveWrapper.String(
            """{"priority":[{"type":"custom","media":"font-item","font":"Missing"},{"type":"system","class":"serif","weight":"bold"}]}""")) as Font
        assertNotNull(fallback.resolveTypeface())
        assertNull(MediaLoader.loadMediaItem("no-such-item"))
    }

    @Test
    fun mediaValueReloadsItsItemWhenTheItemIsUpdated() {
        item("map-item", """{"version":1}""")
        val value = object : MediaDataType<Nothing>("map-item") {
            // Reads the version from the manifest of the item loaded through getMediaItem. That
            // call also registers this value in the given set.
            fun version(updatables: UpdatablesSet) = getMediaItem(updatables).manifest.getInt("version")
            override fun isEqualTo(data: Nothing?) = false
            override fun createJavaScriptValue() = null
            override fun writeToParcel(dest: android.os.Parcel, flags: Int) {}
        }
        val updatables = UpdatablesSet()
        assertEquals(1, value.version(updatables))
        assertSame(value, updatables.single())
        item("map-item", """{"version":2}""")
        // The manifest on disk now says 2, but the loaded item is kept, so 1 is still read until
        // the update is posted.
        assertEquals(1, value.version(UpdatablesSet()))
        cynelia.com.occasio.update_notifications.StringUpdateManager.getInstance().postUpdate(setOf("map-item"))
        assertEquals(2, value.version(UpdatablesSet()))
    }
}
