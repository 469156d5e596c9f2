/*
 * Wraps the configuration JSON as a TokenizedContainer with a single source.
 */
package cynelia.com.occasio.scream.localization

import org.json.JSONObject

/**
 * The app's "configuration" section.
 */
object Configurations {
    @JvmStatic
    fun init(configurations: JSONObject): TokenizedContainer = TokenizedContainer(listOf(configurations))
}
