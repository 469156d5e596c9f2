package app.viewmodel

import androidx.lifecycle.viewmodel.CreationExtras

/**
 * A writable [CreationExtras] implementation that starts with the key-values of the
 * constructor's [initialExtras].
 *
 * Note that it copies the key-values from the original extras, so any changes on it are made only to
 * this instance.
 */
class CreationExtrasMap(
    initialExtras: CreationExtras = Empty,
) : CreationExtras() {
    init {
        // Later set() calls write only to this map, never back to initialExtras.
        map.putAll(initialExtras.map)
    }

    /**
     * Returns null for a key that was never set or copied in.
     */
    override fun <T> get(key: Key<T>): T? {
        return map[key] as T?
    }

    operator fun <T> set(
        key: Key<T>,
        value: T,
    ) {
        map[key] = value
    }
}
