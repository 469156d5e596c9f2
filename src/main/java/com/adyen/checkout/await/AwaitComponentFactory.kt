/*
 * Decides which actions the await component handles, and builds that component as a ViewModel
 * scoped to the caller's store. canHandle needs an action type of "await" and a payment method
 * type from AwaitPaymentMethods. create passes the same owner as both saved-state owner and store
 * owner into createComponent. That method wraps the configuration in ViewModelFactory, and
 * ViewModelProvider then returns the stored AwaitComponent or asks the factory to build one with
 * its SavedStateHandle.
 */
package com.adyen.checkout.await

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.savedstate.SavedStateRegistryOwner
import com.adyen.checkout.components.model.payments.response.Action
import component.ComponentProvider

class AwaitComponentFactory : ComponentProvider<AwaitComponent, AwaitConfiguration> {
    val actionTypes: List<String>
        get() = listOf("await")

    override fun isSupported(): Boolean = true

    /**
     * Both checks must pass: type "await" with payment method "mbway" is handled, while the same
     * type with a method absent from the list is not.
     */
    override fun canHandle(action: Action): Boolean {
        return actionTypes.contains(action.type) &&
            AwaitPaymentMethods.getPaymentMethodTypes().contains(action.paymentMethodType)
    }

    override fun isAccepted(action: Action): Boolean = true

    override fun <T> create(
        owner: T,
        application: Application,
        configuration: AwaitConfiguration,
    ): AwaitComponent where T : SavedStateRegistryOwner, T : ViewModelStoreOwner {
        return createComponent(owner, owner, application, configuration, null)
    }

    internal fun createComponent(
        savedStateRegistryOwner: SavedStateRegistryOwner,
        viewModelStoreOwner: ViewModelStoreOwner,
        application: Application,
        configuration: AwaitConfiguration,
        defaultArgs: Bundle?,
    ): AwaitComponent {
        val viewModelFactory = ViewModelFactory(savedStateRegistryOwner, defaultArgs, application, configuration)
        // ViewModelProvider returns the instance already stored for this owner when one exists, so
        // a different configuration passed on a later call is not used then.
        return ViewModelProvider(viewModelStoreOwner, viewModelFactory)[AwaitComponent::class.java]
    }

    internal class ViewModelFactory(
        owner: SavedStateRegistryOwner,
        defaultArgs: Bundle?,
        private val application: Application,
        private val configuration: AwaitConfiguration,
    ) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(
            key: String,
            modelClass: Class<T>,
            handle: SavedStateHandle,
        ): T {
            // The cast is unchecked: an AwaitComponent comes back whatever modelClass asks for, so
            // only AwaitComponent::class.java is requested, as createComponent does.
            return AwaitComponent(handle, application, configuration) as T
        }
    }
}
