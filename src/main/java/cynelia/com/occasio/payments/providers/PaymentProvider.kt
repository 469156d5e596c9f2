/*
 * Defines the shared contract for payment providers and builds a concrete Stripe or Adyen provider
 * from a configuration JSON object. Implementations take a result listener, start payment from
 * order JSON or a Stripe payment method, continue with a follow-up action and receive activity
 * results. Provider settings travel in the serializable PaymentProviderData subtypes.
 * NextActionData carries the state each provider needs for a follow-up step.
 */
package cynelia.com.occasio.payments.providers

import android.app.Activity
import android.content.Intent
import cynelia.com.occasio.payments.data.order.OrderInformation
import adyen.AdyenPaymentProvider
import adyen.PaymentProviderListener
import paymentproviders.StripePaymentProvider
import com.adyen.checkout.components.ActionComponentData
import com.adyen.checkout.core.api.Environment
import com.stripe.android.model.PaymentMethodCreateParams
import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable

abstract class PaymentProvider(val providerData: PaymentProviderData): Serializable {
    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun create(paymentProviderString: String, paymentProviderObj: JSONObject): PaymentProvider {
            when(paymentProviderString) {
                "stripe" -> {
                    val key = paymentProviderObj.getString("key")
                    val merchantIdentifier = paymentProviderObj.getString("merchant_identifier")
                    val country = paymentProviderObj.getString("country")
                    val merchantName = paymentProviderObj.getString("merchant_name")
                    val accountId = paymentProviderObj.optString("account", "")
                    val returnUrl = paymentProviderObj.optString("return_url", "")

                    return StripePaymentProvider(PaymentProviderData.StripePaymentProviderData(key, merchantIdentifier, country, merchantName, accountId, returnUrl))
                }
                "adyen" -> {
                    val key = paymentProviderObj.getString("key")
                    val environment = paymentProviderObj.getString("environment")
                    val merchantIdentifier = paymentProviderObj.getString("adyen_merchant_identifier")
                    val country = paymentProviderObj.getString("country")
                    val merchantName = paymentProviderObj.getString("merchant_name")

                    return AdyenPaymentProvider(PaymentProviderData.AdyenPaymentProviderData(key, environment, merchantIdentifier, country, merchantName))
                }
                else -> throw PaymentProviderException("There is no payment provider called: $paymentProviderString")
            }
        }
    }
    class PaymentProviderException(reason: String): RuntimeException(reason)

    sealed class PaymentProviderData: Serializable {
        data class StripePaymentProviderData(val key: String, private val merchantIdentifier: String, private val country: String, private val merchantName: String, val stripeAccountId: String?, val returnUrl: String?):
                PaymentProviderData()
        data class AdyenPaymentProviderData(val clientKey: String, private val environment: String, val merchantIdentifier: String, private val country: String, private val merchantName: String):
                PaymentProviderData() {

            /**
             * Maps the configured region string to an Adyen Environment. Any value not listed,
             * including a misspelling or different letter case, falls back to TEST.
             */
            fun getEnvironment(): Environment {
                return when(this.environment) {
                    "united_states" -> Environment.UNITED_STATES
                    "europe" -> Environment.EUROPE
                    "apse" -> Environment.APSE
                    "india" -> Environment.INDIA
                    "australia" -> Environment.AUSTRALIA
                    else -> Environment.TEST
                }
            }
        }
    }

    /**
     * Each subtype holds what its provider needs to resume a payment. Adyen's holds the component
     * data plus the order, and Stripe's holds only a client secret.
     */
    sealed class NextActionData: Serializable {
        data class AdyenNextActionData(val actionComponentData: ActionComponentData, val order: OrderInformation): NextActionData()
        data class StripeNextActionData(val clientSecret: String): NextActionData()
    }

    abstract fun setResultHandler(listener: PaymentProviderListener?)

    abstract fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    /**
     * Declared to throw JSONException, so implementations may read orderData without catching its
     * parse errors.
     */
    @Throws(JSONException::class)
    abstract fun pay(activity: Activity, orderData: JSONObject, order: OrderInformation)

    abstract fun payWithPaymentMethod(activity: Activity,  method: PaymentMethodCreateParams, order: OrderInformation)

    abstract fun handleNextAction(activity: Activity, nextActionData: NextActionData)

    /**
     * The return type is nullable, so callers must handle a provider that yields no JSON.
     */
    @Throws(JSONException::class)
    abstract fun toJson(): JSONObject?
}
