package app.iterators

import java.io.BufferedReader
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader

/**
 * Reads a resource line by line; must be closed after use.
 */
interface LineReader : Closeable {

    /**
     * Returns null once no lines remain.
     */
    fun readLine(): String?

    /**
     * Utility object to be able to create a [LineReader]
     * for a [File].
     */
    companion object LineReaderFactory {
        /**
         * Returns a new [LineReader] for [file].
         */
        fun openReader(file: File): LineReader = FileLineReader(file)

        class FileLineReader(
            file: File,
            createFileInputStream: (File) -> FileInputStream = ::FileInputStream,
            createInputStreamReader: (FileInputStream) -> InputStreamReader = ::InputStreamReader,
            createBufferedReader: (InputStreamReader) -> BufferedReader = ::BufferedReader
        ) : LineReader {
            // Each factory wraps the output of the previous one. The defaults are the plain
            // java.io constructors, so opening a missing file throws FileNotFoundException.
            private val fileInputStream = createFileInputStream(file)
            private val inputStreamReader = createInputStreamReader(fileInputStream)
            private val bufferedReader = createBufferedReader(inputStreamReader)

            override fun close() {
                fileInputStream.close()
                inputStreamReader.close()
                bufferedReader.close()
            }

            // Strips the line terminator. Returns null at end of file.
            override fun readLine(): String? = bufferedReader.readLine()
        }
    }
}
