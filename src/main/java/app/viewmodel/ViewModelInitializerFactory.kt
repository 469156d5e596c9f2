/*
 * Serves ViewModelProvider requests by finding the initializer whose class exactly equals the
 * requested one, so subclasses do not match, and calling it with the extras.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelInitializerFactory(
    private vararg val initializers: ViewModelInitializer<*>
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        var viewModel: ViewModel? = null
        // The loop does not stop at a match, so when two initializers share a class the last one
        // registered wins; no match throws IllegalArgumentException.
        initializers.forEach { initializer ->
            if (initializer.viewModelClass == modelClass) {
                viewModel = initializer.initializer(extras) as? ViewModel
            }
        }
        viewModel ?: throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
        return viewModel as T
    }
}
