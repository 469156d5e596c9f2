/*
 * Returns the viewModelStore of the value a0_2.a gives for the owner lazy, read again on every
 * call.
 */
package app.ui.fragment

import androidx.fragment.app.a0_2
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider<out T : ViewModelStore?>(private val ownerLazy: Lazy<ViewModelStoreOwner>) : () -> T {
    override fun invoke(): T {
        return a0_2.a(ownerLazy).viewModelStore as T
    }
}
