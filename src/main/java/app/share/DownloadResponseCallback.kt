/*
 * Adapts an HTTP download to the share flow's DownloadCallback. onAsyncResponse turns a response
 * body into a video file cached by FileDownloader, and the threaded hooks pass only a
 * SuccessfulFileDownload to onSuccess. Everything else, including a failed call, goes to
 * onFailure.
 */
package app.share

import app.download.AsyncResponseCallback
import app.download.FileDownloader

import java.io.IOException

import okhttp3.Call
import okhttp3.Response

class DownloadResponseCallback(private val callback: ShareDialogFragment.DownloadCallback) : AsyncResponseCallback<FileDownloader.FileDownloadResult>() {

    override fun onAsyncResponse(call: Call, response: Response?): FileDownloader.FileDownloadResult? {
        // A null response or a null body gives a null result, and null is not a
        // SuccessfulFileDownload, so it lands in onFailure(null).
        if (response != null) response.body?.let { return FileDownloader.download(it, FileDownloader.DownloadFileType.VIDEO, FileDownloader.DownloadStorageLocation.CACHE) }
        return null
    }

    override fun onThreadedResponse(result: FileDownloader.FileDownloadResult?) {
        if (result is FileDownloader.FileDownloadResult.SuccessfulFileDownload) callback.onSuccess(result)
        else callback.onFailure(result)
    }

    override fun onThreadedFailure(call: Call, e: IOException) {
        // A transport-level IOException carries no download result, so the callback gets null and
        // shows the error without logging details.
        callback.onFailure(null)
    }

}
