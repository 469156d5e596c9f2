/*
 * Holds a value with a weak set of observers, guarded by a fair one-permit semaphore; adding an
 * observer reports the current value to it at once, under the lock.
 */
package app.map

import java.util.WeakHashMap
import java.util.concurrent.Semaphore

class ObservableValue<T>(value: T) {

    private val lock = Semaphore(1, true)
    private val observers = WeakHashMap<ValueObserver<T>, Unit>()

    var value = value
        private set

    fun addObserver(observer: ValueObserver<T>) {
        lock.acquire()
        this.observers[observer] = Unit
        observer.onChanged(value)
        lock.release()
    }

    fun removeObserver(observer: ValueObserver<T>) {
        lock.acquire()
        this.observers.remove(observer)
        lock.release()
    }
}
