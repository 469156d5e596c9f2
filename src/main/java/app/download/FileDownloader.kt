/*
 * Saves an HTTP response body as a file in app storage and reports the outcome as a sealed result.
 * download looks up the response's content type in the extension table for the requested category.
 * Only a type found there reaches saveFile, which creates a subdirectory named after the category
 * label, streams the body into a new timestamp-prefixed file and returns a FileProvider content
 * URI. Any exception while saving deletes the partial file and returns a failure result instead.
 */
package app.download

import androidx.core.content.FileProvider
import cynelia.com.occasio.BaseOccasioApplication
import cynelia.com.occasio.utils.FileStore
import okio.buffer
import okio.sink
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import okhttp3.ResponseBody

object FileDownloader {

    /**
     * A mapping of file content types to their supported extensions.
     */
    private val mimeTypes = mapOf(
        DownloadFileType.IMAGE to mapOf(
            "image/png" to "png",
            "image/jpeg" to "jpg",
            "image/gif" to "gif",
            "image/tiff" to "tiff",
            "image/heic" to "heic",
            "image/heif" to "heif"
        ),
        DownloadFileType.VIDEO to mapOf(
            "video/mp4" to "mp4",
            "video/quicktime" to "mov"
        )
    )

    /**
     * Stores a file in the provided [DownloadStorageLocation] given a [ResponseBody]
     * from a file request.
     *
     * @return A result model about the status of the download operation.
     */
    @JvmStatic
    fun download(
        response: ResponseBody,
        fileType: DownloadFileType,
        location: DownloadStorageLocation,
    ): FileDownloadResult {
        // The content type must appear under the requested category. For example, "video/mp4" with
        // fileType IMAGE finds no entry and falls through to UnsupportedFileDownload. So does a
        // missing content type, or one whose string carries extra parameters, because the lookup
        // compares whole strings.
        return response.contentType()?.toString()
            ?.let { type -> mimeTypes[fileType]?.let { subMap -> subMap[type]?.let { type to it } } }
            ?.let { (type, mapping) -> saveFile(response, mapping, fileType, location) }
            ?: FileDownloadResult.UnsupportedFileDownload(response.contentType()?.toString())
    }

    private fun saveFile(
        body: ResponseBody,
        extension: String,
        fileType: DownloadFileType,
        location: DownloadStorageLocation,
    ): FileDownloadResult {
        // Create directory structure if it doesn't exist yet
        val directory = File(location.directory, fileType.label.lowercase())
        // If mkdirs cannot create the folder, the createTempFile call below throws and the catch
        // returns a failed result.
        if (!directory.exists()) {
            directory.mkdirs()
        }

        // Create unique file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())

        // Declared outside the try so the catch can delete a partially written file.
        var localFile: File? = null
        try {
            // createTempFile adds a generated number after the prefix, so two downloads in the
            // same second still get distinct names, such as http_file_<timestamp><number>.png.
            localFile = File.createTempFile("http_file_$timeStamp", ".$extension", directory)
            if (localFile == null) {
                return FileDownloadResult.FailedFileDownload("Unable to create download file")
            }
            val sink = localFile.sink().buffer()
            // use closes the sink even if writeAll throws, and writeAll drains the whole body into
            // the file.
            sink.use { it.writeAll(body.source()) }
            // The authority is the package name plus ".file" and must match a FileProvider
            // declared for the app. The directory must also be one that provider exposes,
            // otherwise getUriForFile throws and the catch handles it.
            val fileUri = FileProvider.getUriForFile(
                BaseOccasioApplication.context,
                "${BaseOccasioApplication.context.packageName}.file",
                localFile
            )

            return FileDownloadResult.SuccessfulFileDownload(
                fileUri.toString(),
                extension
            )
        } catch (e: Exception) {
            // Removes the partly written file so a failed download does not leave it in storage.
            localFile?.let {
                it.delete()
            }
            return FileDownloadResult.FailedFileDownload(e.toString())
        }
    }

    /**
     * Only the success case exposes its data; both failure cases keep their reason private and
     * show it only through toString.
     */
    sealed class FileDownloadResult {
        class FailedFileDownload(private val reason: String) : FileDownloadResult() {
            override fun toString(): String {
                return "FailedFileDownload $reason"
            }
        }
        class UnsupportedFileDownload(private val reason: String?) : FileDownloadResult() {
            override fun toString(): String {
                return "UnsupportedFileDownload $reason"
            }
        }
        class SuccessfulFileDownload(val fileUri: String, val fileExtension: String) : FileDownloadResult()
    }

    enum class DownloadStorageLocation {
        PERMANENT {
            // Each constant reads its directory from FileStore once, when the enum class is
            // initialised.
            override val directory: File = FileStore.getPermanentFilesDir()
        },
        CACHE {
            override val directory: File = FileStore.getCacheFilesDir()
        };

        abstract val directory: File
    }

    /**
     * The lowercased label names the subdirectory, so IMAGE saves under <location
     * directory>/images.
     */
    enum class DownloadFileType(val label: String) {
        IMAGE("images"),
        VIDEO("videos")
    }
}
