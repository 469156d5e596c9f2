/*
 * Creates payment components as ViewModels, so each one outlives configuration changes and
 * receives a SavedStateHandle. create passes its single owner as both the saved-state owner and
 * the store owner to createComponent. createComponent wraps the payment method and configuration
 * in a ComponentViewModelFactory and asks ViewModelProvider for componentClass. The provider calls
 * the factory only when no instance of that class is stored yet.
 */
package app.payment

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.savedstate.SavedStateRegistryOwner
import com.adyen.checkout.components.base.Configuration
import com.adyen.checkout.components.model.paymentmethods.PaymentMethod
import components.ComponentCreator

public class ComponentFactory<BaseComponentT: PaymentComponent<*, *, *, *>, ConfigurationT: Configuration>(private val componentClass: Class<BaseComponentT>): ComponentCreator<BaseComponentT, ConfigurationT> {


    /**
     * Carries the arguments that the reflective constructor call needs, and as an inner class it
     * reads componentClass from the enclosing factory.
     */
    inner class ComponentViewModelFactory(owner: SavedStateRegistryOwner, defaultArgs: Bundle?, private val configuration: Configuration, private val paymentMethod: PaymentMethod
    ) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
            // The component class is instantiated reflectively through its (handle, item, configuration) constructor
            val constructor = componentClass.getConstructor(SavedStateHandle::class.java, PaymentMethodItem::class.java, configuration::class.java)
            // getConstructor matches parameter types exactly, so componentClass must declare a
            // public constructor whose third parameter is the configuration's runtime class, not a
            // supertype of it, or NoSuchMethodException is thrown. A fresh PaymentMethodItem wraps
            // the payment method on each call.
            return constructor.newInstance(handle, PaymentMethodItem(paymentMethod), configuration) as T
        }


    }

    fun createComponent(
        savedStateRegistryOwner: SavedStateRegistryOwner,
        viewModelStoreOwner: ViewModelStoreOwner,
        paymentMethod: PaymentMethod,
        configuration: ConfigurationT,
        defaultArgs: Bundle?
    ): BaseComponentT {
        val factory =
            ComponentViewModelFactory(savedStateRegistryOwner, defaultArgs, configuration, paymentMethod)
        // If a component of this class already lives in this store owner, it is returned as it is,
        // and the paymentMethod and configuration given here are ignored.
        return ViewModelProvider(viewModelStoreOwner, factory).get(componentClass)
    }

    /**
     * The owner fills both roles and null default arguments are passed, so the handle holds only
     * whatever state was restored.
     */
    override fun <T> create(owner: T, paymentMethod: PaymentMethod, configuration: ConfigurationT): BaseComponentT where T : SavedStateRegistryOwner, T : ViewModelStoreOwner {
        return createComponent(
            owner,
            owner,
            paymentMethod,
            configuration,
            null,
        )
    }

}
