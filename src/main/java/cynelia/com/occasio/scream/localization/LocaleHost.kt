package cynelia.com.occasio.scream.localization

/**
 * Gives the locale the app's resources are in; BaseOccasioApplication implements it.
 */
interface LocaleHost {
    fun getResourceLocale(): String
}
