/*
 * Immutable country record whose label joins the emoji and calling code with a space.
 */
package app.country

internal data class CountryModel(val isoCode: String, val countryName: String, val callingCode: String, val emoji: String) {

    fun getEmojiWithCallingCode(): String {
        return "$emoji $callingCode"
    }

}
