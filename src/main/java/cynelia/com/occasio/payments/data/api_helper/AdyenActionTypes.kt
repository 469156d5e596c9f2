/*
 * Models the Adyen request kinds as a sealed hierarchy, where each subclass carries a fixed action
 * string plus that action's payload, which AdyenPaymentIntegrationParameters turns into JSON.
 */
package cynelia.com.occasio.payments.data.api_helper

import cynelia.com.occasio.scream.localization.Localization
import org.json.JSONObject

sealed class AdyenActionTypes {
    data class GetPaymentMethods(val action: String = "getPaymentMethods"): AdyenActionTypes() {
        companion object {

            /**
             * Read on every access, so it follows the current resources locale.
             */
            val locale: String
                get() = Localization.getResourcesLocale().key
        }
    }
    data class PaymentDetails (
        val action: String = "paymentDetails",
        val details: JSONObject
    ): AdyenActionTypes()
    data class MakePayment (
        val action: String = "makePayment",
        val paymentMethod: JSONObject,
        val returnUrl: String,
        val storePaymentMethod: Boolean? = false
    ): AdyenActionTypes()

}
