/*
 * Checks AppMetadata as it reads the application's manifest metadata through Robolectric: the API
 * key from its own key, and the version entries from keys under the version prefix.
 */
package app.metadata

import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppMetadataTest {

    /**
     * Replaces the installed package's metadata and points AppMetadata at the application; each
     * test calls this before reading anything.
     */
    private fun withMetaData(metaData: Bundle) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData = metaData
        AppMetadata.applicationContext = app
    }

    @Test
    fun readsTheApiKeyAndStringVersionsFromTheManifest() {
        withMetaData(Bundle().apply {
            putString("com.pelvirel.API_KEY", "key")
            putString("com.pelvirel.version.core", "2.1")
            putInt("com.pelvirel.version.build", 7)
            putString("other", "x")
        })
        assertEquals("key", AppMetadata.apiKey)
        // Only String values under the version prefix count. The int build entry and the unrelated
        // other key are left out, and the prefix is stripped, leaving the key core.
        assertEquals(mapOf("core" to "2.1"), AppMetadata.versions)
    }

    @Test
    fun missingApiKeyGivesNull() {
        withMetaData(Bundle())
        assertNull(AppMetadata.apiKey)
    }
}
