/*
 * Runs an iDEAL payment without any user input: onCreate builds Stripe iDEAL parameters with
 * billing email and name taken from the stored user JSON, and starts the payment straight away.
 * The bank step comes back to the app as a new intent. When its URI contains "occasio-payment",
 * the payment_intent and client secret query parameters are checked, and the payment intent is
 * passed to the provider as StripeNextActionData. A back press, a missing URI or a missing
 * parameter all report the "payment_provider_authorization" error flag, and every outcome hides
 * the spinner before the base class sets the result and finishes.
 */
package cynelia.com.occasio.payments.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import cynelia.com.occasio.R
import cynelia.com.occasio.api.retrofit.requests.APIAuthorizePaymentRequest
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.logging.Logger
import cynelia.com.occasio.payments.data.user.UserDetail
import cynelia.com.occasio.payments.providers.PaymentProvider
import cynelia.com.occasio.scream.schema.collections.StaticGenericCollection
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.PaymentMethodCreateParams

/**
 * Activity for paying with ideal payment - it automatically pays with ideal payment method
 * by using the given information about user (name, email ...)
 */
class IdealPayMethodActivity : PaymentBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Reuses the Google Pay layout, which supplies the progress_loader spinner.
        setContentView(R.layout.google_pay_activity_layout)
        loadingProgressLayout = findViewById(R.id.progress_loader)!!

        val extras = intent?.extras ?: throw RuntimeException("Intent in ${IdealPayMethodActivity::class.java} is null")
        order = extras.getParcelable("order_information") ?: throw RuntimeException("Order details in IdealPayMethodActivity are null")
        paymentProvider = extras.getSerializable("payment_provider") as PaymentProvider
        // Stores the id in the base class, which keeps -1 if this call is never made.
        setProductCollectionId(extras.getInt("product_collection_id"))

        paymentProvider.setResultHandler(this)

        val idealParams = PaymentMethodCreateParams.Ideal.Builder()
            .build()

        // Billing details come from the "email" and "fullName" keys of the JSON held by
        // UserDetail.
        val billingDetails = PaymentMethod.BillingDetails.Builder()
            .setEmail(UserDetail.getInstance().getUserJson().getString("email"))
            .setName(UserDetail.getInstance().getUserJson().getString("fullName"))
            .build()

        val params = PaymentMethodCreateParams.create(idealParams, billingDetails, null)

        //Start payment
        paymentProvider.payWithPaymentMethod(this, params, order)
        super.onCreate(savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        paymentProvider.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Leaving with back is reported as an authorization error before the activity is closed.
        onError(StaticGenericCollection(Text("payment_provider_authorization")))
        super.onBackPressed()
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        val uri = intent?.data

        // A new intent without a URI is treated as a failed authorization.
        if (uri == null) {
            onError(StaticGenericCollection(Text("payment_provider_authorization")))
            return
        }

        // URIs that do not contain "occasio-payment" are ignored, and the activity keeps waiting.
        if (uri.toString().contains("occasio-payment")) {
            // Reads both values from the return URI's query string, for example
            // ?payment_intent=…&payment_intent_client_secret=…; either one may be null.
            val paymentIntent = uri.getQueryParameter("payment_intent")
            val paymentIntentClientSecret = uri.getQueryParameter("payment_intent_client_secret")
            handleIntentReturn(paymentIntent, paymentIntentClientSecret)
        }
    }

    /**
     * Check if the intent is not null, and it continues the payment
     * - if it is not null
     */
    private fun handleIntentReturn(paymentIntent: String?, paymentIntentClientSecret: String?) {
        // Both values must be non-null and non-empty, yet only the payment intent is passed on,
        // and the client secret serves only as this presence check.
        if (paymentIntent.isNullOrEmpty() || paymentIntentClientSecret.isNullOrEmpty()) {
            onError(StaticGenericCollection(Text("payment_provider_authorization")))
            Logger.logError("PAYMENT INTENT OR CLIENT SECRET IS NULL OR EMPTY WHEN INTENTING BACK TO APP")
            return
        }
        val nextActionData = PaymentProvider.NextActionData.StripeNextActionData(paymentIntent)
        paymentProvider.handleNextAction(this, nextActionData)
    }

    /**
     * The spinner is hidden before the base implementation finishes the activity.
     */
    override fun onSuccess(paymentResponse: APIAuthorizePaymentRequest.PaymentResponse) {
        loadingProgressLayout.visibility = View.GONE
        super.onSuccess(paymentResponse)
    }

    override fun onConfirmPaymentSuccess() {
        loadingProgressLayout.visibility = View.GONE
        super.onConfirmPaymentSuccess()
    }

    override fun onError(errorFlags: StaticGenericCollection<Text>) {
        loadingProgressLayout.visibility = View.GONE
        super.onError(errorFlags)
    }

    override fun onCancelled() {
        loadingProgressLayout.visibility = View.GONE
        super.onCancelled()
    }

    /**
     * Declared after its uses; it is assigned in onCreate before anything reads it.
     */
    private lateinit var loadingProgressLayout: RelativeLayout
}
