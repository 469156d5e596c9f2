/*
 * Collects class-to-initializer pairs in order and turns them into a ViewModelInitializerFactory.
 * The factory receives a copied array, so initializers added after build() do not reach it.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

class ViewModelInitializerBuilder {
    private val initializers: MutableList<ViewModelInitializer<*>> = mutableListOf()

    fun <T: ViewModel> addInitializer(clazz: KClass<T>, initializer: (CreationExtras) -> T) {
        initializers.add(
            ViewModelInitializer(clazz.java, initializer)
        )
    }

    fun build(): ViewModelProvider.Factory {
        return ViewModelInitializerFactory(*initializers.toTypedArray())
    }
}
