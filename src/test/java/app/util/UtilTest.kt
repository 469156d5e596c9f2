package app.util

import app.util.StreamUtils.readText
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class UtilTest {

    @Test
    fun deltaIsTheSignedShortestTurn() {
        assertEquals(20f, 350f.delta(10f), 0f)
        assertEquals(-20f, 10f.delta(350f), 0f)
        assertEquals(-90f, 90f.delta(0f), 0f)
    }

    @Test
    fun doubleOrNullTreatsMissingAndJsonNullAlike() {
        val json = JSONObject("{\"a\":1.5,\"b\":null,\"s\":\"t\"}")
        assertEquals(1.5, json.doubleOrNull("a")!!, 0.0)
        assertNull(json.doubleOrNull("b"))
        assertNull(json.doubleOrNull("c"))
        assertNull(json.stringOrNull("b"))
        assertEquals("t", json.stringOrNull("s"))
    }

    private class Holder {
        var computed = 0
        val cleared = mutableListOf<String>()
        val lazy = ResettableLazy<Any?, String>({ "v${++computed}" }, { cleared += it })
        val value by lazy
    }

    @Test
    fun resettableLazyCachesUntilResetAndClearsTheOldValue() {
        val holder = Holder()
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
        assertEquals("ab", "a\nb\n".byteInputStream().readText())
    }
}
