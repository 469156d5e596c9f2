/*
 * Checks Sha256Hasher against the known SHA-256 digest of "abc", both as raw bytes and as a hex
 * string.
 */
package crypto

import org.junit.Assert.assertEquals
import org.junit.Test

class Sha256HasherTest {

    @Test
    fun hashIsSha256EvenAfterEarlierCalls() {
        // Hashing other input first shows that nothing from an earlier call leaks into the next
        // digest.
        Sha256Hasher.hash("something else".toByteArray())
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
            Sha256Hasher.hash("abc".toByteArray()).joinToString("") { "%02x".format(it) })
    }

    @Test
    fun hashStringIsTheDigestInHex() {
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Sha256Hasher.hashString("abc"))
    }
}
