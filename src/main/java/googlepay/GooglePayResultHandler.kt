package googlepay

import action.ActionListener
import adyen.PaymentProviderListener
import android.app.Activity
import android.content.Intent
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.Wallet
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.payments.data.order.CommerceOrder
import cynelia.com.occasio.payments.data.order.OrderInformation
import cynelia.com.occasio.payments.providers.PaymentProvider
import cynelia.com.occasio.scream.schema.collections.StaticGenericCollection
import org.json.JSONArray
import org.json.JSONObject

/**
 * Google Pay for one order: start asks for the shopper's card for the order's amount, tokenized for
 * the provider's gateway; its answer comes to the activity as result REQUEST_CODE, and
 * handleResult hands the payment data to the provider to pay.
 */
object GooglePayResultHandler {
    const val REQUEST_CODE = 70

    @JvmStatic
    fun start(activity: Activity, provider: PaymentProvider, order: OrderInformation) {
        val amount = CommerceOrder.getAmountMoney(order)
        val card = JSONObject().put("type", "CARD")
            .put("parameters", JSONObject()
                .put("allowedAuthMethods", JSONArray().put("PAN_ONLY").put("CRYPTOGRAM_3DS"))
                .put("allowedCardNetworks", JSONArray().put("AMEX").put("MASTERCARD").put("VISA")))
            .put("tokenizationSpecification", provider.toJson())
        val request = JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0)
            .put("allowedPaymentMethods", JSONArray().put(card))
            .put("transactionInfo", JSONObject().put("totalPriceStatus", "FINAL")
                .put("totalPrice", amount.formatAmount()).put("currencyCode", amount.currency))
        val task = Wallet.getPaymentsClient(activity).loadPaymentData(PaymentDataRequest.fromJson(request.toString()))
        AutoResolveHelper.resolveTask(task, activity, REQUEST_CODE)
    }

    /**
     * Follow-up actions of the payment reach the listener through the provider. Data that holds no
     * payment data is reported as google_pay_failure.
     */
    @JvmStatic
    fun handleResult(activity: Activity, data: Intent, listener: ActionListener, provider: PaymentProvider, order: OrderInformation) {
        val paymentData = PaymentData.getFromIntent(data)
        if (paymentData == null) {
            (listener as? PaymentProviderListener)?.onError(StaticGenericCollection(Text("google_pay_failure")))
            return
        }
        provider.pay(activity, JSONObject(paymentData.toJson()), order)
    }
}
