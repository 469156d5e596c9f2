/*
 * Drives a ProgressDialogFragment from download progress events. The first event picks determinate
 * or indeterminate mode, and later events with a known length set the percentage.
 */
package app.share

import app.download.ProgressResponseBody

import kotlin.math.floor

class ProgressListener(private val progressDialog: ProgressDialogFragment) : ProgressResponseBody.ProgressListener {

    private var firstUpdate = true

    override fun onProgress(bytesRead: Long, contentLength: Long, done: Boolean) {
        // Completion always shows 100, even when the length was unknown.
        if (done) progressDialog.setProgress(100)
        else {
            if (firstUpdate) {
                // A contentLength of -1 means the length is unknown, so no percentage can ever be
                // computed.
                if (contentLength == -1L) progressDialog.showIndeterminate()
                else progressDialog.showDeterminate()
                firstUpdate = false
            } else if (contentLength != -1L) {
                // The product is taken as a Long before the float division. For example, 512 of
                // 2048 bytes gives 51200 / 2048 = 25.0, which becomes 25.
                val progress = floor((100 * bytesRead).toFloat() / contentLength)
                progressDialog.setProgress(progress.toInt())
            }
        }
    }

}
