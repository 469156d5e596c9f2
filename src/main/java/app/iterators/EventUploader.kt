package app.iterators

import android.content.pm.PackageManager
import app.metadata.AppMetadata
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import events.EventQueue
import java.io.File
import java.io.OutputStreamWriter
import java.net.URL
import java.net.HttpURLConnection

class EventUploader {

    /**
     * The manifest's meta-data com.pelvirel.EVENTS_URL where given (runs and tests point it at
     * this machine), else the event sink.
     */
    private val endpoint get() = AppMetadata.applicationContext.packageManager
        .getApplicationInfo(AppMetadata.applicationContext.packageName, PackageManager.GET_META_DATA)
        .metaData?.getString("com.pelvirel.EVENTS_URL") ?: "https://api.eventsink.example/v3/events"

    /**
     * Stops pulling at the first false, leaving later elements unread. Returns true for an empty
     * iterator.
     */
    private fun <T> Iterator<T>.allMatch(f: (T) -> Boolean): Boolean {
        while (hasNext()) {
            if (!f(next())) {
                return false
            }
        }
        return true
    }

    /**
     * [untilTime] should be an inclusive value.
     * To read files, upload them and delete them.
     *
     * Returns whether all events were successfully uploaded.
     * If there are no files, returns true.
     */
    fun uploadCachedEvents(untilTime: Long): Boolean {
        val eventDirectory = File(
            AppMetadata.applicationContext.cacheDir,
            "com.pelvirel.eventlayr/events/"
        )
        // listFiles returns null when the directory is missing or unreadable, which counts as
        // nothing to upload. Only files whose names parse as a Long are used, and that number is
        // the creation time.
        val files = eventDirectory.listFiles()
            ?.mapNotNull {
                val creationTime = it.name.toLongOrNull() ?: return@mapNotNull null
                EventQueue.FileEventQueue(creationTime, it)
            }
            ?.filter {
                // Inclusive cutoff: a file created exactly at untilTime is included.
                it.creationTime <= untilTime
            }
        if (files == null || files.isEmpty()) {
            return true
        }

        val uploader = EventFileBatcher(files)

        // allMatch stops at the first failed batch, so later batches are not sent. use closes the
        // batch iterator either way. Files are deleted only if every batch succeeded, so a retry
        // resends batches that had already gone through.
        return uploader.batches(100).use { batches ->
            batches.allMatch { eventFlushBatch ->
                var url: HttpURLConnection? = null
                try {
                    url = FirebasePerfUrlConnection.instrument(URL(endpoint).openConnection()) as HttpURLConnection
                    // Set headers
                    AppMetadata.apiKey?.let { apiKey -> url.setRequestProperty("X-API-Key", apiKey) }

                    // Open and make request, closing the streams automatically.
                    url.requestMethod = "POST"
                    url.doOutput = true
                    url.outputStream.use { outputStream ->
                        // Write request body
                        OutputStreamWriter(outputStream).use { writer ->
                            writer.write(eventFlushBatch.toString())
                            writer.flush()
                        }
                    }

                    // Check the response code
                    val responseCode = url.responseCode
                    // Any 2xx response counts as success. Other codes, and any exception, fail the
                    // batch without throwing.
                    responseCode in 200..299
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                } finally {
                    url?.disconnect()
                    // Closing the streams of a disconnected connection
                    // may throw, so ignore the exception.
                    try {
                        url?.inputStream?.close()
                    } catch (e: Exception) {
                        // ignore
                    }
                    try {
                        url?.errorStream?.close()
                    } catch (e: Exception) {
                        // ignore
                    }
                }
            }
        }.also { success ->
            if (success) {
                // If all events uploaded, delete files
                uploader.deleteFiles()
            }
        }
    }
}
