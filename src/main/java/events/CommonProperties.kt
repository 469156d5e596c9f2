/*
 * Builds, on first access, a fixed list of string properties for the user identifier, platform,
 * app identity, app version and SDK versions, and copies them into any JSON object passed to
 * writeTo. The user identifier is kept in a file under the cache directory, so later runs reuse
 * the same value. The list is computed once per process, so AppMetadata.applicationContext must be
 * usable before the first writeTo call.
 */
package events

import app.metadata.AppMetadata
import org.json.JSONObject
import java.io.File
import app.identifiers.Uuid

object CommonProperties {

    private val properties: List<Property> by lazy {
        val userUuidFile = File(AppMetadata.applicationContext.cacheDir, "com.pelvirel.eventlayr/userUuid")
        // If the file exists, its text is parsed as the identifier. Otherwise a new identifier is
        // generated and written, and later launches read it back for as long as the file remains.
        val userUuid = if (userUuidFile.exists()) {
            Uuid(userUuidFile.readText())
        } else {
            val uuid = Uuid()
            userUuidFile.writeText(uuid.asString())
            uuid
        }

        val appId = AppMetadata.applicationContext.packageName
        val packageInfo = AppMetadata.applicationContext.packageManager.getPackageInfo(appId, 0)
        // Each versions entry becomes one key with its first character lowercased; for example,
        // the key "Core" gives the name global.coreSdkVersion.
        val appSdkVersionProperties = AppMetadata.versions.map { entry ->
            Property.Factory.stringProperty("global.${entry.key.replaceFirstChar { it.lowercase() }}SdkVersion", entry.value)
        }
        listOf(
            Property.Factory.stringProperty("global.user", userUuid.asString()),
            Property.Factory.stringProperty("global.platform", "android"),
            Property.Factory.stringProperty("global.appIdentifier", appId),
            Property.Factory.stringProperty("global.appVersion", packageInfo.versionName),
            Property.Factory.stringProperty("global.appBuild", packageInfo.versionCode.toString())
        ) + appSdkVersionProperties
    }

    /**
     * The first call runs the lazy block. Each property overwrites any key of the same name
     * already in jsonObject.
     */
    fun writeTo(jsonObject: JSONObject) {
        properties.forEach { property -> property.writeTo(jsonObject) }
    }

}
