/*
 * Wraps each response body passed through the client's interceptor chain in a
 * ProgressResponseBody, so the listener receives read progress while the body streams.
 */
package app.share

import app.download.ProgressResponseBody

import okhttp3.Interceptor
import okhttp3.Response

class ShareInterceptor(private val listener: ProgressResponseBody.ProgressListener) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalResponse = chain.proceed(chain.request())
        return originalResponse.newBuilder()
            .body(ProgressResponseBody(originalResponse.body, listener))
            .build()
    }

}
