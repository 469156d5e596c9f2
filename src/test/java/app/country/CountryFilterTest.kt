/*
 * Checks how CountryFilter turns a chosen result into text: a CountryModel becomes its emoji
 * string, a space and its calling code, while any other value, here a bare code string, becomes
 * empty.
 */
package app.country

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CountryFilterTest {

    @Test
    fun chosenCountryShowsAsEmojiAndCallingCode() {
        val portugal = CountryModel("PT", "Portugal", "+351", "\uD83C\uDDF5\uD83C\uDDF9")
        val filter = CountryFilter(listOf(portugal))
        assertEquals("\uD83C\uDDF5\uD83C\uDDF9 +351", filter.convertResultToString(portugal))
        assertEquals("", filter.convertResultToString("PT"))
    }
}
