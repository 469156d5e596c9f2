/*
 * Checks that Settings2 getters fall back to defaults for unset ids, and that merge copies only
 * the ids set in the other settings.
 */
package net.lorralin

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class Settings2Test {

    @Test
    fun unsetIdsFallBackToDefaults() {
        val settings = Settings2()
        assertEquals(-1, settings.headerTableSize)
        assertEquals(65535, settings.flowControlWindow)
        assertEquals(Int.MAX_VALUE, settings.initialWindowSize)
        // With the id unset, getMaxFrameSize returns the default passed to it.
        assertEquals(16384, settings.getMaxFrameSize(16384))
    }

    @Test
    fun mergeCopiesOnlySetIdsAndIgnoresOutOfRange() {
        // Ids 1 and 7 start out set. The merge overwrites 7 (10 becomes 20) and adds 5, and id 10
        // is out of range and dropped. That makes size 3 (ids 1, 5 and 7), and id 4 stays unset.
        val settings = Settings2().set(1, 4096).set(7, 10)
        settings.merge(Settings2().set(7, 20).set(5, 32768).set(10, 1))
        assertEquals(4096, settings.headerTableSize)
        assertEquals(20, settings.flowControlWindow)
        assertEquals(32768, settings.getMaxFrameSize(16384))
        assertEquals(3, settings.size())
        assertFalse(settings.isSet(4))
    }
}
