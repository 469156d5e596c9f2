/*
 * Property delegate that computes its value on first read and caches it; reset hands the cached
 * value to clear, so the next read recomputes.
 */
package app.util

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class ResettableLazy<in T, out V : Any>(
    private val closure: () -> V,
    private val clear: (V) -> Unit
) : ReadOnlyProperty<T, V> {

    private var cachedValue: V? = null

    fun reset() {
        this.cachedValue?.let(this.clear)
        this.cachedValue = null
    }

    override fun getValue(thisRef: T, property: KProperty<*>): V {
        return this.cachedValue ?: this.closure().also { this.cachedValue = it }
    }
}
