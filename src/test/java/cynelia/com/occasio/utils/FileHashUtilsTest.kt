/*
 * Rebuilds the expected directory hash by hand with SHA-1 to show how hashPath combines a tree.
 * Each entry contributes its name followed by the hex digest of its contents. A subdirectory's
 * contents are its own such hash. Entries are taken in name order and the dot file is left out.
 */
package cynelia.com.occasio.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.file.Files
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class FileHashUtilsTest {

    /**
     * Lower-case hex of the SHA-1 digest, two digits per byte, in the form hashPath returns.
     */
    private fun hex(text: String) =
        MessageDigest.getInstance("SHA-1").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    @Test
    fun directoryHashCoversNamesAndContentsButNotHiddenFiles() {
        val root = Files.createTempDirectory("hash").toFile()
        File(root, "sub").mkdir()
        File(root, "sub/b.txt").writeText("B")
        File(root, "a.txt").writeText("A")
        File(root, ".hidden").writeText("H")
        // a.txt comes before sub, and .hidden does not appear at all.
        val expected = hex("a.txt" + hex("A") + "sub" + hex("b.txt" + hex("B")))
        assertEquals(expected, FileHashUtils.hashPath(root.path, "SHA-1"))
        // The contents stay the same but the name changes, and that alone must change the hash.
        File(root, "a.txt").renameTo(File(root, "c.txt"))
        assertNotEquals(expected, FileHashUtils.hashPath(root.path, "SHA-1"))
        // An unknown digest name gives null rather than an exception.
        assertNull(FileHashUtils.hashPath(root.path, "NO-SUCH-DIGEST"))
        root.deleteRecursively()
    }
}
