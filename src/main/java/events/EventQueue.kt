/*
 * Stores events as JSON lines in a file under the cache directory. LazyEventQueue creates no file
 * until the first event arrives. That event's timestamp names the file and becomes creationTime,
 * and later events are appended to the same file. Through FileResource, the file can be read line
 * by line and deleted.
 */
package events

import android.util.Log
import app.iterators.FileResource
import app.iterators.LineReader
import app.metadata.AppMetadata
import java.io.File
import org.json.JSONException

interface EventQueue {

    fun enqueue(event: Event<*>): Boolean

    val creationTime: Long?

    class LazyEventQueue: EventQueue {

        private var queue: FileEventQueue? = null

        // The first event is written by the FileEventQueue constructor, so true is returned here
        // without checking that write's result.
        override fun enqueue(event: Event<*>): Boolean {
            return if (queue != null) {
                queue!!.enqueue(event)
            } else {
                queue = FileEventQueue(event)
                true
            }
        }

        // Stays null until the first event has been enqueued.
        override val creationTime: Long?
            get() = queue?.let {
                it.creationTime
            }

    }

    class FileEventQueue(override val creationTime: Long, private val file: File): EventQueue, FileResource {

        constructor(event: Event<*>): this(
            event.timestamp,
            File(AppMetadata.applicationContext.cacheDir, "com.pelvirel.eventlayr/events/" + event.timestamp)
        ) {
            file.parentFile?.mkdirs()
            file.createNewFile()
            enqueue(event)
        }

        /**
         * This initializer belongs to the primary constructor, so it is already true when the
         * secondary constructor's body calls enqueue. That first write replaces any existing
         * content, and every later write appends.
         */
        private var firstWrite: Boolean = true

        override fun enqueue(event: Event<*>): Boolean {

            try {
                if (firstWrite) {
                    file.writeText(event.toJson().toString() + "\n")
                    firstWrite = false
                } else {
                    file.appendText(event.toJson().toString() + "\n")
                }
                return true
            } catch (jsonException: JSONException) {
                Log.w("EventQueue", "Failed to enqueue event: " + event.eventType, jsonException)
            }

            return false
        }

        /**
         * Each access opens a new reader on the file.
         */
        override val reader: LineReader get() = LineReader.openReader(file)

        override fun delete() {
            file.delete()
        }

    }

}
