/*
 * Holds the state that the card, Google Pay and iDEAL activities share and turns each provider
 * outcome into an activity result for the caller. Subclasses fill order and paymentProvider in
 * onCreate, and only the card screen fills cardInputWidget. Each PaymentProviderListener callback
 * sets a result code and finishes: 81 for both kinds of success, 82 for errors with their flags,
 * and 83 for cancellation.
 */
package cynelia.com.occasio.payments.ui

import android.annotation.SuppressLint
import android.content.Intent
import adyen.PaymentProviderListener
import cynelia.com.occasio.api.retrofit.requests.APIAuthorizePaymentRequest
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.payments.data.order.OrderInformation
import cynelia.com.occasio.payments.providers.PaymentProvider
import cynelia.com.occasio.scream.schema.collections.StaticGenericCollection
import com.stripe.android.view.CardInputWidget

/**
 * The base activity for each payment method - it always has an order information,
 * payment provider, listener and a card input.
 */
@SuppressLint("Registered")
open class PaymentBaseActivity : androidx.fragment.app.FragmentActivity(), PaymentProviderListener {

    /**
     * Each lateinit field must be assigned by the subclass before use; in this code, only the card
     * activity assigns cardInputWidget.
     */
    lateinit var order: OrderInformation
    lateinit var paymentProvider: PaymentProvider
    lateinit var cardInputWidget: CardInputWidget

    /**
     * Keeps -1 unless a subclass calls setProductCollectionId.
     */
    private var productCollectionId = -1

    fun setProductCollectionId(productCollectionId: Int) {
        this.productCollectionId = productCollectionId
    }

    /*************************************************************************************/
    /********************************** PAYMENT METHODS **********************************/
    /*************************************************************************************/

    override fun onSuccess(paymentResponse: APIAuthorizePaymentRequest.PaymentResponse) {
        val returnIntent = Intent()
        // The payment response goes back to the caller as the "payment_response" extra under code
        // 81.
        returnIntent.putExtra("payment_response", paymentResponse)
        setResult(81, returnIntent)
        finish()
    }

    override fun onConfirmPaymentSuccess() {
        // Returns the activity's own launching intent, so the caller gets back the extras it sent,
        // under the same code 81 as onSuccess.
        val returnIntent = intent
        setResult(81, returnIntent)
        finish()
    }

    override fun onError(errorFlags: StaticGenericCollection<Text>) {
        val returnIntent = Intent()
        // The error flags travel back as the "error_flags" extra under code 82.
        returnIntent.putExtra("error_flags", errorFlags)
        setResult(82, returnIntent)
        finish()
    }

    override fun onCancelled() {
        // Cancellation returns code 83 with no data intent.
        setResult(83)
        finish()
    }

    companion object PaymentBaseCompanion
}
