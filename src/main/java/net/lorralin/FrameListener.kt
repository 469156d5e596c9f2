/*
 * Callbacks for HTTP/2 frames per stream, built on OkHttp's Header and ErrorCode and okio's
 * BufferedSource. NOOP_LISTENER accepts every frame and throws away the data.
 */
package net.lorralin

import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Header
import okio.BufferedSource

interface FrameListener {

    /** Handle request headers on the stream. */
    fun onRequestHeaders(streamId: Int, requestHeaders: List<Header>): Boolean

    /** Handle response headers on the stream. */
    fun onHeaders(streamId: Int, responseHeaders: List<Header>, inFinished: Boolean): Boolean

    /** Handle a stream reset. */
    fun onReset(streamId: Int, errorCode: ErrorCode)

    /** Receive a data frame from the connection. */
    fun onData(streamId: Int, source: BufferedSource, length: Int, inFinished: Boolean): Boolean

    companion object {
        /**
         * Exposes NOOP_LISTENER to Java as a static field.
         */
        @JvmField
        val NOOP_LISTENER: FrameListener = NoopListener()

        private class NoopListener : FrameListener {
            override fun onRequestHeaders(streamId: Int, requestHeaders: List<Header>) = true

            override fun onHeaders(streamId: Int, responseHeaders: List<Header>, inFinished: Boolean) = true

            override fun onReset(streamId: Int, errorCode: ErrorCode) {}

            override fun onData(streamId: Int, source: BufferedSource, length: Int, inFinished: Boolean): Boolean {
                // Skips exactly length bytes so the source is left at the next frame.
                source.skip(length.toLong())
                return true
            }
        }
    }
}
