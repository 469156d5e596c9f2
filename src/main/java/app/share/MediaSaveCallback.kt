/*
 * Finishes a video save once the download is cached. On success it copies the cached file into the
 * device's Movies collection and then deletes the cache file. On failure it reports the error and
 * closes the share sheet.
 */
package app.share

import android.net.Uri
import android.os.Environment
import android.provider.MediaStore

import app.download.FileDownloader

import cynelia.com.occasio.utils.ContentUriFiles

class MediaSaveCallback(
    private val dialog: ProgressDialogFragment,
    private val fragment: ShareDialogFragment
) : ShareDialogFragment.DownloadCallback {

    override fun onSuccess(download: FileDownloader.FileDownloadResult.SuccessfulFileDownload) {
        // The dialog is dismissed first, and the copy then runs synchronously with the cached file
        // as its source. That is why the delete can only come after saveMediaByVersion returns.
        dialog.dismiss()
        fragment.saveMediaByVersion(Uri.parse(download.fileUri), download.fileExtension, Environment.DIRECTORY_MOVIES, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
        ContentUriFiles.deleteContentFile(Uri.parse(download.fileUri))
    }

    override fun onFailure(result: FileDownloader.FileDownloadResult?) {
        // The result's text is only logged when it is non-null; a null result still shows the
        // toast.
        fragment.showVideoDownloadError(result?.toString())
        dialog.dismiss()
        fragment.closeSheet()
    }

}
