/*
 * Maps this app's content URIs to files in the app's internal files directory or cache directory.
 * resolveContentFile checks the scheme and path prefix, then fileInside keeps the result within
 * the chosen base directory. deleteContentFile builds on it and ignores any failure. copyStream is
 * a separate byte-copy helper.
 */
package cynelia.com.occasio.utils

import android.net.Uri

import cynelia.com.occasio.BaseOccasioApplication
import cynelia.com.occasio.logging.Logger

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

object ContentUriFiles {

	@JvmStatic
	fun deleteContentFile(contentUri: Uri) {
		try {
			resolveContentFile(contentUri).delete()
		} catch (ex: Exception) {
			// ignore
		}
	}

	@JvmStatic
	fun resolveContentFile(contentUri: Uri): File {
		if (contentUri.scheme != "content") {
			Logger.leaveBreadcrumb("Unsupported URI Scheme", mapOf(
					"Uri" to contentUri.toString(),
					"UriScheme" to contentUri.scheme.toString()
			))
			throw Exception("Unsupported URI Scheme")
		}
		val uriPath = contentUri.path
		if (uriPath != null && uriPath.startsWith("/internal_files")) {
			val internalPath = BaseOccasioApplication.context.filesDir.path
			// 15 is the length of "/internal_files", so "/internal_files/a.jpg" yields "/a.jpg",
			// and its leading slash joins it to the base path.
			val filename = uriPath.substring(15)
			return fileInside(internalPath, filename)
		} else if (uriPath != null && uriPath.startsWith("/cache_files")) {
			val cachePath = BaseOccasioApplication.context.cacheDir.path
			// 12 is the length of "/cache_files", cut the same way as above.
			val filename = uriPath.substring(12)
			return fileInside(cachePath, filename)
		} else {
			Logger.leaveBreadcrumb("Unsupported File Location", mapOf(
					"Uri" to contentUri.toString(),
					"UriPath" to uriPath
			))
			throw Exception("Unsupported file location")
		}
	}

	private fun fileInside(basePath: String, filename: String): File {
		val base = File(basePath).canonicalFile
		val file = File(basePath + filename)
		val resolved = file.canonicalFile
		// Canonical paths resolve ".." and symlinks. A name such as "/../x" lands outside the base
		// and is rejected, while the base itself passes.
		if (resolved != base && !resolved.path.startsWith(base.path + File.separator)) {
			throw Exception("Unsupported file location")
		}
		// Returns the non-canonical file, built from the raw path.
		return file
	}

	@JvmStatic
	@Throws(IOException::class)
	fun copyStream(inputStream: InputStream, outputStream: OutputStream) {
		val buffer = ByteArray(4096)
		var length: Int
		while (true) {
			length = inputStream.read(buffer)
			// read returns -1 at end of stream. Neither stream is flushed or closed here.
			if (length < 0) break
			outputStream.write(buffer, 0, length)
		}
	}

}
