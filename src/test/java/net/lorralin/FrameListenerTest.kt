/*
 * Checks that NOOP_LISTENER accepts the headers and data of a stream and consumes just the given
 * byte count: 4 of "dataNEXT", which leaves "NEXT".
 */
package net.lorralin

import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class FrameListenerTest {

    @Test
    fun noopListenerAcceptsStreamsAndSkipsTheirData() {
        val source = Buffer().writeUtf8("dataNEXT")
        assertTrue(FrameListener.NOOP_LISTENER.onRequestHeaders(1, emptyList()))
        assertTrue(FrameListener.NOOP_LISTENER.onData(1, source, 4, false))
        assertEquals("NEXT", source.readUtf8())
    }
}
