/*
 * Callback that receives the current value of an ObservableValue.
 */
package app.map

interface ValueObserver<T> {

    fun onChanged(value: T)
}
