/*
 * Checks ProgressResponseBody, which wraps an OkHttp ResponseBody and reports reading progress to
 * a ProgressListener. One test reads a five-byte body to the end and inspects every call it
 * recorded; the other wraps no body at all.
 */
package app.download

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class ProgressResponseBodyTest {

    /**
     * One recorded onProgress call, kept so the assertions can inspect the whole sequence after
     * reading.
     */
    private class Call(val bytesRead: Long, val contentLength: Long, val done: Boolean)

    @Test
    fun readingReportsTheRunningTotalAndDoneAtTheEnd() {
        val calls = mutableListOf<Call>()
        val body = ProgressResponseBody("hello".toResponseBody("text/plain".toMediaType()),
            object : ProgressResponseBody.ProgressListener {
                override fun onProgress(bytesRead: Long, contentLength: Long, done: Boolean) {
                    calls += Call(bytesRead, contentLength, done)
                }
            })
        assertEquals(5, body.contentLength())
        assertEquals("hello", body.source().readUtf8())
        /**
         * The first call comes before the end and the last one marks it, with bytesRead equal to
         * all five bytes. Every call carries the same content length.
         */
        assertFalse(calls.first().done)
        assertTrue(calls.all { it.contentLength == 5L })
        assertTrue(calls.last().done)
        assertEquals(5, calls.last().bytesRead)
    }

    @Test
    fun withoutABodyTheLengthIsUnknownAndThereIsNoSource() {
        val body = ProgressResponseBody(null, object : ProgressResponseBody.ProgressListener {
            override fun onProgress(bytesRead: Long, contentLength: Long, done: Boolean) {}
        })
        // With a null body the length is -1, and source() throws instead of returning a source.
        assertEquals(-1, body.contentLength())
        try {
            body.source()
            fail()
        } catch (expected: Exception) {
        }
    }
}
