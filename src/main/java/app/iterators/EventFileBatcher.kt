package app.iterators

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
        for (file in files) {
            file.delete()
        }
    }

    /**
     * Map files to batches of events with maximum [n] events in
     * each batch.
     */
    fun batches(n: Int): CloseableIterator<JSONObject> {
        // Pipeline: files become readers, readers become lines, lines become object strings,
        // strings become parsed objects, objects are grouped into chunks of n, and each chunk is
        // wrapped as {"data": [...]}.
        val readers = ClosingMapIterator.map(
            files.iterator(),
            OpenFileReader
        )
        val chunks = FlatMapIterator.flatMap(
            readers,
            ReadFileLines
        )
        val eventObjects = FlatMapIterator.flatMap(
            chunks,
            SplitJsonObjects
        )
        val jsonObjects = NonNullMappingIterator.mapNotNull(
            eventObjects,
            ParseJsonObject
        )
        // Batches share the parsed-object iterator, so each one must be fully drained before the
        // next is requested. WrapAsDataArray does drain it.
        val batches = LimitedIterator.createLimited(
            jsonObjects,
            n
        )

        return MappingIterator.map(
            batches,
            WrapAsDataArray
        )
    }

    private object OpenFileReader : (FileResource) -> LineReader {
        override fun invoke(file: FileResource): LineReader {
            return file.getReader()
        }
    }

    private object ReadFileLines : (LineReader) -> Iterator<String> {
        override fun invoke(reader: LineReader): Iterator<String> {
            return LineIterator.create(reader)
        }
    }

    private object SplitJsonObjects : (String) -> Iterator<String> {
        override fun invoke(jsonLines: String): Iterator<String> {
            return JsonObjectSplitter.splitObjects(jsonLines)
        }
    }

    /**
     * Invalid JSON is logged and mapped to null, which mapNotNull drops. One malformed object
     * therefore does not stop the rest of the batch.
     */
    private object ParseJsonObject : (String) -> JSONObject? {
        override fun invoke(jsonString: String): JSONObject? {
            return try {
                JSONObject(jsonString)
            } catch (e: JSONException) {
                e.printStackTrace()
                null
            }
        }
    }

    private object WrapAsDataArray : (Iterator<JSONObject>) -> JSONObject {
        override fun invoke(eventJsonObjects: Iterator<JSONObject>): JSONObject {
            // Produces {"data": [event, ...]}. An empty chunk gives {"data": []}.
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
