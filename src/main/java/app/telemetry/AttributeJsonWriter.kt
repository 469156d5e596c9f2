/*
 * Writes an attribute collection as a JSON array through Android's JsonWriter, where each entry is
 * an object with a "key" and a nested "value" object; writeAttributes writes the array and
 * entries, and writeValue fills each value.
 */
package app.telemetry

import android.util.JsonWriter
import app.telemetry.api.Attributes
import java.io.IOException

/**
 * Write a single attribute value.
 *
 * Supported types are strings, floating point numbers, booleans and integers.
 */
@Throws(IOException::class)
private fun writeValue(
    value: Any?,
    writer: JsonWriter,
) {
    writer.beginObject()

    // Whole numbers go out as strings under "intValue" and Float is widened to double; null or any
    // other type leaves the object empty, giving {}.
    when (value) {
        is String -> writer.name("stringValue").value(value)
        is Float -> writer.name("doubleValue").value(value.toDouble())
        is Double -> writer.name("doubleValue").value(value)
        is Boolean -> writer.name("boolValue").value(value)
        is Long, is Int, is Short, is Byte -> writer.name("intValue").value(value.toString())
    }

    writer.endObject()
}

/**
 * Write attributes as a JSON array.
 */
@Throws(IOException::class)
internal fun JsonWriter.writeAttributes(
    attributes: Attributes,
): JsonWriter {
    beginArray()
    for (attribute in attributes) {
        val key = attribute.first
        val value = attribute.second

        beginObject()
        name("key").value(key)
        // The pending name needs exactly one value, which writeValue supplies as a nested object.
        name("value")
        writeValue(value, this)
        endObject()
    }
    endArray()
    return this
}
