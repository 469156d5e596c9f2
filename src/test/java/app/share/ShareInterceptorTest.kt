/*
 * Checks that ShareInterceptor wraps downloaded bodies so they report progress. An OkHttp client
 * runs it ahead of a second interceptor that plays the server. The body read through the client
 * must arrive whole, and the listener must see every byte of it.
 */
package app.share

import app.download.ProgressResponseBody
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test

class ShareInterceptorTest {

    @Test
    fun downloadedBodyReportsItsProgress() {
        var lastRead = 0L
        val listener = object : ProgressResponseBody.ProgressListener {
            override fun onProgress(bytesRead: Long, contentLength: Long, done: Boolean) { lastRead = bytesRead }
        }
        // the second interceptor answers in place of a server
        val client = OkHttpClient.Builder()
            .addInterceptor(ShareInterceptor(listener))
            .addInterceptor { chain ->
                Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body("image-bytes".toResponseBody()).build()
            }
            .build()
        val body = client.newCall(Request.Builder().url("http://localhost/image.png").build()).execute().body!!.string()
        assertEquals("image-bytes", body)
        // The eleven bytes of image-bytes are the last total reported, so the listener followed
        // the read to its end.
        assertEquals(11, lastRead)
    }
}
