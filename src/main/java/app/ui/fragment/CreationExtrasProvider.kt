/*
 * Supplies CreationExtras for a ViewModel: the provider's result if non-null, else the owner's
 * default extras when it offers a default factory, else CreationExtras.Empty.
 */
package app.ui.fragment

import androidx.fragment.app.a0_2
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProvider<out T : CreationExtras?>(private val extrasProvider: (() -> T)?, private val ownerLazy: Lazy<ViewModelStoreOwner>) : () -> T {
    override fun invoke(): T {
        val extras = extrasProvider?.invoke()
        if (extras != null) return extras
        val owner = a0_2.a(ownerLazy)
        if (owner is HasDefaultViewModelProviderFactory) {
            return owner.defaultViewModelCreationExtras as T
        }
        return CreationExtras.Empty as T
    }
}
