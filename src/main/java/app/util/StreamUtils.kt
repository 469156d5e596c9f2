/*
 * Reads a whole stream as one string and closes the readers afterward.
 */
package app.util

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

internal object StreamUtils {

    private fun BufferedReader.readLines(): String {
        val returnValue = StringBuilder()
        var line = this.readLine()
        while (line != null) {
            // Line breaks are lost, because readLine strips them and lines are joined with nothing
            // between them.
            returnValue.append(line)
            line = this.readLine()
        }
        return returnValue.toString()
    }

    fun InputStream.readText() = InputStreamReader(this).use {
        BufferedReader(it).use { it.readLines() }
    }
}
