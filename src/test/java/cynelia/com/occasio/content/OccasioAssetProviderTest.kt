/*
 * Checks that OccasioAssetProvider serves a bundled asset byte for byte through the content URI
 * built by assetUri, and throws FileNotFoundException for a name with no asset.
 */
package cynelia.com.occasio.content

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OccasioAssetProviderTest {
    private val resolver = RuntimeEnvironment.getApplication().contentResolver

    @Test
    fun servesAnAssetAndRefusesAMissingOne() {
        val uri = OccasioAssetProvider.assetUri("Occasio.js")
        // The URI is the provider's authority with the asset name as its path.
        assertEquals("content://cynelia.com.occasio.asset/Occasio.js", uri.toString())
        // Left open: closing a descriptor needs java.io opened to Robolectric on Java 17.
        val served = resolver.openAssetFileDescriptor(uri, "r")!!.createInputStream().readBytes()
        val asset = RuntimeEnvironment.getApplication().assets.open("Occasio.js").use { it.readBytes() }
        assertEquals(String(asset), String(served))
        // The missing asset throws as soon as it is opened, not later when it is read.
        assertThrows(java.io.FileNotFoundException::class.java) { resolver.openAssetFileDescriptor(OccasioAssetProvider.assetUri("none.js"), "r") }
    }
}
