/*
 * Checks that EventFileBatcher reads several event files through LineReader, splits out their JSON
 * objects, drops malformed ones and groups the rest into data batches. It also checks that
 * deleteFiles then removes every file.
 */
package app.iterators

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import java.io.File

class EventFileBatcherTest {

    /**
     * Temp file holding the given text; each read of reader opens a new LineReader on the file.
     */
    private class EventFile(text: String) : FileResource {
        val file: File = File.createTempFile("events", ".json").apply { writeText(text) }
        override val reader: LineReader get() = LineReader.openReader(file)
        override fun delete() { file.delete() }
    }

    @Test
    fun eventsFromAllFilesAreBatchedAndMalformedOnesDropped() {
        val files = listOf(EventFile("{\"n\":1},{\"n\":2}\n{broken}\n"), EventFile("{\"n\":3}\n"))
        val batcher = EventFileBatcher(files)
        // With a batch size of 2, the first file yields n=1 and n=2, the broken line is skipped,
        // and n=3 from the second file forms a batch of its own.
        val batches = batcher.batches(2)
        assertEquals(listOf("{\"data\":[{\"n\":1},{\"n\":2}]}", "{\"data\":[{\"n\":3}]}"),
            batches.asSequence().map { it.toString() }.toList())
        batches.close()
        batcher.deleteFiles()
        assertFalse(files.any { it.file.exists() })
    }
}
