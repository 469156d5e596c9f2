/*
 * Builds PaymentViewModel with a new PaymentRepository and a SavedStateHandle seeded from the
 * activity's intent extras.
 */
package app.payment2

import androidx.activity.ComponentActivity
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.repository.PaymentRepository

class PaymentViewModelFactory(activity: ComponentActivity): AbstractSavedStateViewModelFactory(
    activity, activity.intent.extras
) {
    override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle
    ): T {
        // modelClass and key are ignored, so this factory must only be asked for PaymentViewModel.
        @Suppress("UNCHECKED_CAST")
        return PaymentViewModel(
            handle,
            PaymentRepository()
        ) as T
    }
}
