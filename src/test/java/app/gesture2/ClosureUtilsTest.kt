/*
 * Checks that zip and map on closures stay lazy. The counter runs again on every call, so the
 * results are 1, then 2, and then 3 through map.
 */
package app.gesture2

import org.junit.Assert.assertEquals
import org.junit.Test

class ClosureUtilsTest {

    @Test
    fun zipAndMapRunTheirClosuresOnEveryCall() {
        var calls = 0
        val counter = { ++calls }
        val zipped = counter zip { "x" }
        assertEquals(1 to "x", zipped())
        assertEquals(2 to "x", zipped())
        assertEquals("3!", (counter map { "$it!" })())
    }
}
