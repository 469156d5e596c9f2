/*
 * Turns a list of stored event files into JSON upload batches by chaining iterator stages. Each
 * file's reader is opened, its lines are read, each line is split into top-level JSON object
 * strings, and each string is parsed. The parsed objects are grouped into chunks of at most n, and
 * each chunk is wrapped under a "data" array. Deleting the files is a separate step.
 */
package app.iterators

import app.iterators.ClosingMapIterator.ClosingMapFactory.mapClosing
import app.iterators.FlatMapIterator.FlatMapFactory.flatMap
import app.iterators.LineIterator.LineIteratorFactory.lines
import app.iterators.MappingIterator.MappingFactory.map
import app.iterators.NonNullMappingIterator.NonNullMappingFactory.mapNotNull
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class EventFileBatcher(readableFiles: List<FileResource>) {

    private val files = readableFiles

    /**
     * Permanently delete the files in datastore.
     * Note: after use, all previously made iterators
     * are invalid.
     */
    fun deleteFiles() {
        // EventUploader calls this only after every batch has uploaded, so the files are not
        // removed while their events are still needed.
        for (file in files) {
            file.delete()
        }
    }

    /**
     * Map files to batches of events with maximum [n] events in
     * each batch.
     */
    fun batches(n: Int): CloseableIterator<JSONObject> {
        val readers = files.iterator().mapClosing(OpenFileReader)
        val chunks = readers.flatMap(ReadFileLines)
        val eventObjects = chunks.flatMap(SplitJsonObjects)
        val jsonObjects = eventObjects.mapNotNull(ParseJsonObject)
        // Each chunk reads from the shared source, so it must be drained before the next one is
        // taken; 250 objects with n = 100 give chunks of 100, 100 and 50.
        val batches = LimitedIterator.createLimited(
            jsonObjects,
            n
        )

        return batches.map(WrapAsDataArray)
    }

    private object OpenFileReader : (FileResource) -> LineReader {
        override fun invoke(file: FileResource): LineReader {
            return file.reader
        }
    }

    private object ReadFileLines : (LineReader) -> Iterator<String> {
        override fun invoke(reader: LineReader): Iterator<String> {
            return reader.lines()
        }
    }

    private object SplitJsonObjects : (String) -> Iterator<String> {
        override fun invoke(jsonLines: String): Iterator<String> {
            return JsonObjectSplitter.splitObjects(jsonLines)
        }
    }

    private object ParseJsonObject : (String) -> JSONObject? {
        override fun invoke(jsonString: String): JSONObject? {
            return try {
                // A malformed string returns null, and mapNotNull drops it, so one bad object does
                // not end the stream.
                JSONObject(jsonString)
            } catch (e: JSONException) {
                e.printStackTrace()
                null
            }
        }
    }

    private object WrapAsDataArray : (Iterator<JSONObject>) -> JSONObject {
        override fun invoke(eventJsonObjects: Iterator<JSONObject>): JSONObject {
            // Draining the chunk here produces an object of the form {"data": [event, ...]}.
            return JSONObject().apply {
                put("data", JSONArray().apply {
                    for (event in eventJsonObjects) {
                        put(event)
                    }
                })
            }
        }
    }
}
