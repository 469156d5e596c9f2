package cynelia.com.occasio.scream.localization

import org.json.JSONObject

/**
 * The app's translated texts: its "locales" section, then the formatting texts it ships with.
 */
object Locales {
    @JvmStatic
    fun init(formatting: JSONObject): TokenizedContainer = TokenizedContainer(listOf(formatting))

    @JvmStatic
    fun init(locales: JSONObject, formatting: JSONObject): TokenizedContainer =
        TokenizedContainer(listOf(locales, formatting))
}
