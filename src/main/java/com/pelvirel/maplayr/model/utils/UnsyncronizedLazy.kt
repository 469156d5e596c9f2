/*
 * Read-only property delegate that runs its closure on the first read, caches the result and drops
 * the closure. Nothing is locked, so concurrent first reads can each run the closure.
 */
package com.pelvirel.maplayr.model.utils

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Implementation of lazyinitialized variables that is not thread safe.
 */
class UnsyncronizedLazy<in T, out V>(closure: () -> V) : ReadOnlyProperty<T, V> {

    private var value: V? = null
    private var initializer: (() -> V)? = closure

    override fun getValue(thisRef: T, property: KProperty<*>): V {
        val value = this.value
        val initializer = this.initializer
        // A null closure result returns null once, then later reads throw at value!!.
        val finalValue: V = if (value == null && initializer != null) {
            val t = initializer()
            this.value = t
            this.initializer = null
            t
        } else {
            value!!
        }
        return finalValue
    }
}
