package cynelia.com.occasio.payments.methods

import android.view.View
import cynelia.com.occasio.api.retrofit.requests.APIAuthorizePaymentRequest
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.scream.schema.collections.StaticGenericCollection

/**
 * Told how a payment through one of the payment control's methods ended; getUserDetails is asked
 * when a method needs the shopper's details first, with the view to click again once they are set.
 */
interface PaymentMethodListener {
    fun onError(errors: StaticGenericCollection<Text>?)
    fun onSuccess(paymentResponse: APIAuthorizePaymentRequest.PaymentResponse?)
    fun onConfirmPaymentSuccess()
    fun onCancelled()
    fun getUserDetails(paymentResponseIntentView: View)
}
