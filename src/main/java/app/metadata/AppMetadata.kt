/*
 * Reads the application's manifest meta-data through the statically stored applicationContext: an
 * API key and a map of version entries. Both getters query PackageManager again on each access.
 * They throw UninitializedPropertyAccessException if applicationContext has not been assigned.
 */
package app.metadata

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

object AppMetadata {

    val apiKey: String? get() {
        val value = applicationContext.packageManager.getApplicationInfo(applicationContext.packageName, PackageManager.GET_META_DATA).metaData?.getString("com.pelvirel.API_KEY")

        // A missing key, or a key whose value is not a string, only logs a warning and returns
        // null; nothing is thrown.
        if (value == null) {
            Log.w("Nimbus", """WARNING: No API key found for your Harbor Atlas session. Ensure that your API key is added to your AndroidManifest.xml file as so:
<meta-data
    android:name="com.pelvirel.API_KEY"
    android:value="{Replace with your API KEY}" />""")
        }

        return value
    }

    // Meta-data entries prefixed with "com.pelvirel.version.", keyed by the remainder of the key
    val versions: Map<String, String> get() {
        // A manifest with no meta-data at all yields an empty map rather than null.
        val metaData = applicationContext.packageManager.getApplicationInfo(applicationContext.packageName, PackageManager.GET_META_DATA).metaData ?: return emptyMap()

        // Non-string values are dropped because getString returns null for them.
        // "com.pelvirel.version.core" maps to "core".
        return metaData.keySet().filter { it.startsWith("com.pelvirel.version.") }.mapNotNull { key ->
            metaData.getString(key)?.let { version ->
                key.substringAfter("com.pelvirel.version.") to version
            }
        }.toMap()
    }

    @SuppressLint("StaticFieldLeak")
    lateinit var applicationContext: Context

}
