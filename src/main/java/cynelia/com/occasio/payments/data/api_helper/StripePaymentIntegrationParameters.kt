/*
 * Builds Stripe integration parameters for an authorize-payment request: the constructor collects
 * the names of the payment method factories, and getAsJson sends either the intent or the method
 * id, that name list and the return URL.
 */
package cynelia.com.occasio.payments.data.api_helper

import cynelia.com.occasio.api.retrofit.requests.APIAuthorizePaymentRequest
import cynelia.com.occasio.payments.providers.PaymentProvider
import paymentmethods.PaymentMethodViewFactory
import org.json.JSONArray
import org.json.JSONObject

data class StripePaymentIntegrationParameters(
    val paymentMethodId: String?,
    val paymentIntentId: String?,
    val returnUrl: String?,
    val paymentMethods: Map<PaymentMethodViewFactory, PaymentProvider>
) : APIAuthorizePaymentRequest.IntegrationParameters {
    private var paymentMethodNames: ArrayList<String> = ArrayList()

    // Collect the non-empty names of the available payment methods
    init {
        val i = paymentMethods.entries.iterator()
        while (i.hasNext()) {
            val entry = i.next()
            val name = entry.key.name
            if (name.length > 0) {
                paymentMethodNames.add(name)
            }
        }
    }

    private val paymentProviderName = "Stripe"

    override fun getPaymentProvider() = "stripe"

    override fun getPaymentProviderName() = paymentProviderName

    override fun getAsJson() = JSONObject().apply {
        // An intent id takes precedence; the method id is sent only when there is no intent id,
        // and neither key appears if both are null.
        if (paymentIntentId != null) put("intent", paymentIntentId)
        else if (paymentMethodId != null) put("method", paymentMethodId)
        put("paymentMethodTypes", JSONArray().also { array ->
            paymentMethodNames.forEach { array.put(it) }
        })
        // A null returnUrl removes the key instead of writing a null value.
        put("returnUrl", returnUrl)
    }
}
