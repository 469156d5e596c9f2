/*
 * Checks that IsoDateFormatter reads both a Z suffix and a numeric offset, that formatDate output
 * parses back to the same instant, and that parseOrNull gives null for text that is not a date.
 * All of this runs under a default zone other than UTC.
 */
package cynelia.com.occasio.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import java.util.Date
import java.util.TimeZone

class IsoDateFormatterTest {
    /**
     * The default zone is set once before any test, so a passing result cannot come from a UTC
     * default.
     */
    companion object {
        // A device zone other than UTC (the class has its own JVM).
        @BeforeClass @JvmStatic fun zone() = TimeZone.setDefault(TimeZone.getTimeZone("Europe/Amsterdam"))
    }

    private val formatter = IsoDateFormatter.getInstance()

    @Test
    fun parsesUtcAndOffsetForms() {
        // 12:26:40 in UTC and 14:26:40 at +02:00 are the same instant.
        assertEquals(Date(1_600_000_000_000L), formatter.parse("2020-09-13T12:26:40Z"))
        assertEquals(Date(1_600_000_000_000L), formatter.parse("2020-09-13T14:26:40+0200"))
    }

    @Test
    fun formattedDateParsesBackToTheSameInstant() {
        val date = Date(1_600_000_000_000L)
        // Holds whatever zone or offset formatDate writes out.
        assertEquals(date, formatter.parse(formatter.formatDate(date)))
    }

    @Test
    fun parseOrNullGivesNullForText() {
        assertNull(formatter.parseOrNull("yesterday"))
    }
}
