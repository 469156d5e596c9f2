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

    fun hashString(string: String): String =
        hash(string.toByteArray(Charsets.UTF_8)).toString(Charsets.UTF_8)
}
