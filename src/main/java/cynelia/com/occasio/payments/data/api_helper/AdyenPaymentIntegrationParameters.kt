/*
 * Wraps an AdyenActionTypes value as the integration parameters of an authorize-payment request,
 * reports "adyen" from both provider getters, and serializes the action's fields plus an Android
 * channel tag to JSON.
 */
package cynelia.com.occasio.payments.data.api_helper

import cynelia.com.occasio.api.retrofit.requests.APIAuthorizePaymentRequest
import cynelia.com.occasio.payments.data.api_helper.AdyenActionTypes.MakePayment
import cynelia.com.occasio.payments.data.api_helper.AdyenActionTypes.PaymentDetails
import org.json.JSONObject

class AdyenPaymentIntegrationParameters(val actionType: AdyenActionTypes) :
    APIAuthorizePaymentRequest.IntegrationParameters {

    private val paymentProviderName: String
    override fun getPaymentProvider(): String {
        return "adyen"
    }

    override fun getPaymentProviderName(): String {
        return paymentProviderName
    }

    override fun getAsJson(): JSONObject {
        val jsonObject = JSONObject();
        // Only MakePayment and PaymentDetails add fields; any other action type yields an object
        // holding just the channel.
        if (actionType is MakePayment) {
            jsonObject.put("action", actionType.action)
            jsonObject.put("paymentMethod", actionType.paymentMethod)
            jsonObject.put("returnUrl", actionType.returnUrl)
            // JSONObject.put with a null value removes the key, so a null storePaymentMethod
            // leaves this field out.
            jsonObject.put("storePaymentMethod", actionType.storePaymentMethod)
        } else if (actionType is PaymentDetails) {
            jsonObject.put("action", actionType.action)
            jsonObject.put("details", actionType.details)
        }
        jsonObject.put("channel", "Android")
        return jsonObject
    }

    init {
        paymentProviderName = "adyen"
    }
}
