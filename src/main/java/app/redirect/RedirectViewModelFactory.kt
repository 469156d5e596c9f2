/*
 * Builds RedirectViewModel instances through the AndroidX ViewModelProvider, so each one gets a
 * SavedStateHandle and outlives configuration changes, and reports which actions the redirect
 * component handles. Creation runs from create to createViewModel to ViewModelProvider. The
 * provider calls the nested factory's create only when the store owner holds no RedirectViewModel
 * yet. A new RedirectStore is built on every createViewModel call, but it reaches a view model
 * only in that case.
 */
package app.redirect

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.savedstate.SavedStateRegistryOwner
import com.adyen.checkout.components.model.payments.response.Action
import com.adyen.checkout.redirect.RedirectConfiguration
import component.ComponentProvider

class RedirectViewModelFactory: ComponentProvider<RedirectViewModel, RedirectConfiguration> {

    private class SavedStateViewModelFactory(
        owner: SavedStateRegistryOwner,
        bundle: Bundle?,
        private val application: Application,
        private val configuration: RedirectConfiguration,
        private val store: RedirectStore
    ) : AbstractSavedStateViewModelFactory(owner, bundle) {

        override fun <T : ViewModel> create(
            key: String, modelClass: Class<T>, handle: SavedStateHandle
        ): T {
            // The unchecked cast holds only because createViewModel asks for RedirectViewModel;
            // key and modelClass are otherwise ignored.
            @Suppress("UNCHECKED_CAST")
            return RedirectViewModel(handle, application, configuration, store) as T
        }
    }

    override fun <T> create(
        owner: T,
        application: Application,
        configuration: RedirectConfiguration,
    ): RedirectViewModel
            where T : SavedStateRegistryOwner, T : ViewModelStoreOwner {
        // The same owner serves as both saved-state owner and ViewModel store owner, and no
        // default arguments are passed.
        return createViewModel(owner, owner, application, configuration, null)
    }

    override fun isAvailable(): Boolean = true

    /**
     * Matching is by exact type string, so only actions typed "redirect" are accepted; any other
     * type returns false.
     */
    override fun canHandle(action: Action): Boolean = getRedirectTypes().contains(action.type)

    override fun isResultHandled(action: Action): Boolean = false

    fun createViewModel(
        savedStateRegistryOwner: SavedStateRegistryOwner,
        viewModelStoreOwner: ViewModelStoreOwner,
        application: Application,
        configuration: RedirectConfiguration,
        defaultArgs: Bundle?,
    ): RedirectViewModel {
        val factory = SavedStateViewModelFactory(
            savedStateRegistryOwner,
            defaultArgs,
            application,
            configuration,
            RedirectStore()
        )
        return ViewModelProvider(viewModelStoreOwner, factory)
            .get(RedirectViewModel::class.java)
    }

    fun getRedirectTypes(): List<String> = listOf("redirect")
}
