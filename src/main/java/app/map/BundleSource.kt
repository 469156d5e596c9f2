/*
 * Reads bundle files either from a filesystem folder or from an app assets folder, joining
 * folderPath and filename with a slash. exists lists only the folder itself and looks for an exact
 * name match. A filename containing a subpath is therefore not found, even when openStream could
 * open it.
 */
package app.map

import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream

interface BundleSource {
    @Throws(FileNotFoundException::class)
    fun openStream(filename: String): InputStream
    fun exists(filename: String): Boolean

    class FileBundleSource(private val folderPath: String) : BundleSource {
        @Throws(FileNotFoundException::class)
        override fun openStream(filename: String): FileInputStream =
            FileInputStream(File("$folderPath/$filename"))

        override fun exists(filename: String): Boolean {
            // File.list returns null when the folder is missing or can't be read, and exists then
            // reports false.
            val files = File(folderPath).list()
            return files != null && filename in files
        }

        // Equality is by identity; the hash only depends on the folder
        override fun equals(other: Any?): Boolean = other is FileBundleSource && super.equals(other)

        override fun hashCode(): Int = folderPath.hashCode()
    }

    class AssetBundleSource(context: Context, private val folderPath: String) : BundleSource {
        /**
         * Keeping only the application context stops this source from holding on to a
         * shorter-lived context passed in.
         */
        private val context: Context = context.applicationContext

        override fun openStream(filename: String): InputStream =
            context.assets.open("$folderPath/$filename")

        override fun exists(filename: String): Boolean {
            val files = context.resources.assets.list(folderPath)
            return files != null && filename in files
        }

        // Equality is by identity; the hash only depends on the folder
        override fun equals(other: Any?): Boolean = other is AssetBundleSource && super.equals(other)

        override fun hashCode(): Int = folderPath.hashCode()
    }
}
