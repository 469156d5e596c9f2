package crypto

import java.security.MessageDigest

object Sha256Hasher {

    private val digest: MessageDigest = MessageDigest.getInstance("SHA-256")

    @Synchronized
    fun hash(byteArray: ByteArray): ByteArray {
        // The digest instance is shared across calls, so leftover state is cleared first.
        digest.reset()
        digest.update(byteArray)
        return digest.digest()
    }

    /** The digest of the string's UTF-8 bytes, as lower-case hex. */
    fun hashString(string: String): String =
        hash(string.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
}
