package datastore

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.CorruptionHandler

/*

This handler will rethrow CorruptionExceptions, thus letting the app crash.

 */

class ThrowingCorruptionHandler<T> : CorruptionHandler<T> {
    /**
     * No replacement value is ever produced, so every read or write hitting corruption fails.
     */
    override suspend fun handleCorruption(ex: CorruptionException): T {
        throw ex
    }
}
