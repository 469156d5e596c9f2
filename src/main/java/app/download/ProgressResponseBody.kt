/*
 * Wraps a ResponseBody so that every read from its source reports the running byte total to a
 * ProgressListener, while length and content type pass straight through from the wrapped body.
 * source() builds the counting, buffered source lazily and returns the same instance on later
 * calls, so one counter covers the whole body.
 */
package app.download

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Source
import okio.buffer

class ProgressResponseBody(
    val responseBody: ResponseBody?,
    val progressListener: ProgressListener
) : ResponseBody() {

    interface ProgressListener {
        fun onProgress(bytesRead: Long, contentLength: Long, done: Boolean)
    }

    private var bufferedSource: BufferedSource? = null

    override fun contentLength(): Long {
        return responseBody?.contentLength() ?: -1
    }

    override fun contentType(): MediaType? {
        return responseBody?.contentType()
    }

    override fun source(): BufferedSource {
        responseBody?.let { body ->
            if (bufferedSource == null) {
                // Cached so that repeated source() calls share one counter; when the wrapped body
                // is null it stays unset and the call throws.
                bufferedSource = wrapSource(body.source()).buffer()
            }
        }
        return bufferedSource ?: throw Exception( "ProgressNetworkRequest | BufferedSource is null")
    }

    private fun wrapSource(source: Source): Source {
        return ProgressSource(source)
    }

    inner class ProgressSource(source: Source) : ForwardingSource(source) {

        private var totalBytesRead = 0L

        override fun read(sink: Buffer, byteCount: Long): Long {
            val bytesRead = super.read(sink, byteCount)
            // read() returns the number of bytes read, or -1 if this source is exhausted.
            totalBytesRead += if (bytesRead != -1L) bytesRead else 0
            // Called on every read, including the final -1 read, which reports done = true with an
            // unchanged total; the length is -1 when unknown.
            progressListener.onProgress(totalBytesRead, responseBody?.contentLength() ?: -1, bytesRead == -1L)
            return bytesRead
        }
    }
}
