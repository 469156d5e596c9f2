/*
 * Forwards each call to the wrapped owner function and adds no caching.
 */
package app.ui.fragment

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreOwnerProvider<out T : ViewModelStoreOwner?>(
    private val ownerProvider: () -> T
    ) : () -> T {
    override fun invoke(): T {
        return ownerProvider.invoke()
    }
}
