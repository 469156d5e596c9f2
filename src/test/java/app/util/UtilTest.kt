/*
 * Checks small helpers in app.util: signed angle differences, JSON reads that give null for a
 * missing key or a JSON null, a resettable lazy delegate that reports each value it drops, and
 * reading a stream as text without line breaks.
 */
package app.util

import app.util.StreamUtils.readText
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class UtilTest {

    @Test
    fun angleDeltaIsTheSignedShortestTurn() {
        // The result is the signed shortest turn across 360: from 350 it is +20 to reach 10, and
        // from 10 it is −20 to reach 350.
        assertEquals(20f, AngleUtils.angleDelta(350f, 10f), 0f)
        assertEquals(-20f, AngleUtils.angleDelta(10f, 350f), 0f)
        assertEquals(-90f, AngleUtils.angleDelta(90f, 0f), 0f)
    }

    @Test
    fun optValuesTreatMissingAndJsonNullAlike() {
        val json = JSONObject("{\"a\":1.5,\"b\":null,\"s\":\"t\"}")
        assertEquals(1.5, JsonUtils.optDouble(json, "a")!!, 0.0)
        assertNull(JsonUtils.optDouble(json, "b"))
        assertNull(JsonUtils.optDouble(json, "c"))
        assertNull(JsonUtils.optString(json, "b"))
        assertEquals("t", JsonUtils.optString(json, "s"))
    }

    private class Holder {
        var computed = 0
        val cleared = mutableListOf<String>()
        /**
         * The second lambda receives the value being dropped on reset; computed counts runs of the
         * first lambda, so the values read v1, then v2.
         */
        val lazy = ResettableLazy<Any?, String>({ "v${++computed}" }, { cleared += it })
        val value by lazy
    }

    @Test
    fun resettableLazyCachesUntilResetAndClearsTheOldValue() {
        val holder = Holder()
        // A reset before any value exists has nothing to drop, so cleared stays empty.
        holder.lazy.reset()
        assertEquals(emptyList<String>(), holder.cleared)
        assertEquals("v1", holder.value)
        assertEquals("v1", holder.value)
        holder.lazy.reset()
        assertEquals(listOf("v1"), holder.cleared)
        assertEquals("v2", holder.value)
    }

    @Test
    fun readTextJoinsLinesWithoutTerminators() {
        // Both terminators vanish, the trailing one included.
        assertEquals("ab", "a\nb\n".byteInputStream().readText())
    }
}
