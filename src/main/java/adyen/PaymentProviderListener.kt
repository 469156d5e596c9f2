/*
 * Receives payment outcomes from a provider; errors arrive as Text codes such as
 * "payment_provider_authorization", "temporary_error" or server flags.
 */
package adyen

import cynelia.com.occasio.api.retrofit.requests.APIAuthorizePaymentRequest
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.scream.schema.collections.StaticGenericCollection

interface PaymentProviderListener {
    fun onSuccess(paymentResponse: APIAuthorizePaymentRequest.PaymentResponse)
    fun onError(errorCodes: StaticGenericCollection<Text>)
    fun onCancelled()
    fun onConfirmPaymentSuccess()
}
