/*
 * Starts the Google Pay sheet as soon as the activity is created, then passes the payment data it
 * returns to the payment provider. When the provider carries Adyen data, the activity also hosts
 * Adyen redirect and 3DS2 components. It acts as the ActionListener through which those follow-up
 * actions are dispatched to the matching component. Component results are wrapped with the current
 * order and sent back through handleNextAction, and redirect returns reach the activity as new
 * intents. As in the other payment screens, every outcome hides the spinner and then lets the base
 * class set the result and finish.
 */
package cynelia.com.occasio.payments.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import cynelia.com.occasio.R
import cynelia.com.occasio.api.retrofit.requests.APIAuthorizePaymentRequest
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.logging.Logger
import cynelia.com.occasio.payments.providers.PaymentProvider
import cynelia.com.occasio.scream.schema.collections.StaticGenericCollection
import redirect.RedirectComponent
import googlepay.GooglePayResultHandler
import action.ActionListener
import threeds2.Adyen3DS2Component
import com.adyen.checkout.adyen3ds2.Adyen3DS2Configuration
import com.adyen.checkout.components.ActionComponentData
import com.adyen.checkout.components.model.payments.response.Action
import com.adyen.checkout.redirect.RedirectConfiguration
import com.google.android.gms.wallet.AutoResolveHelper

/**
 * Activity for paying with google pay. Google Pay activity opens Google Pay API which gives us
 * back paymentData that is handed over to the payment provider.
 */
class GooglePayMethodActivity : PaymentBaseActivity(), ActionListener {

    /**
     * Shown only once Google Pay returns RESULT_OK, and hidden by every result callback.
     */
    private lateinit var loadingProgressLayout: RelativeLayout

    /**
     * Both components are initialised only for Adyen provider data; an action or a redirect intent
     * arriving without them would hit an uninitialised lateinit.
     */
    private lateinit var redirectComponent: RedirectComponent
    private lateinit var threeDSComponent: Adyen3DS2Component

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.google_pay_activity_layout)
        loadingProgressLayout = findViewById(R.id.progress_loader)!!

        val extras = intent?.extras ?: throw RuntimeException("Intent in ${GooglePayMethodActivity::class.java} is null")
        order = extras.getParcelable("order_information") ?: throw RuntimeException("Order details in GooglePayMethodActivity are null")
        paymentProvider = extras.getSerializable("payment_provider") as PaymentProvider

        // The order of these steps matters: the handler is registered and the components are built
        // before Google Pay starts, so any action raised while handling its result can already be
        // dispatched.
        paymentProvider.setResultHandler(this)
        initComponents(paymentProvider)

        GooglePayResultHandler.start(this, paymentProvider, order)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        val uri = intent?.data

        if (intent != null && uri != null && uri.toString().startsWith("adyencomponent://")) {
            redirectComponent.handleIntent(intent)
        }
    }

    private fun initComponents(provider: PaymentProvider) {
        val providerData = provider.providerData
        // For any other provider data, neither component is created and no redirect or 3DS2 result
        // observers exist.
        if (providerData is PaymentProvider.PaymentProviderData.AdyenPaymentProviderData) {

            val redirectConfiguration = RedirectConfiguration.Builder(this, providerData.clientKey)
                    .setEnvironment(providerData.getEnvironment())
                    .build()
            redirectComponent = RedirectComponent.PROVIDER.get(this, application, redirectConfiguration)
            // Observing with this activity as lifecycle owner ties result delivery to its
            // lifecycle; each result goes to handleRedirectResult.
            redirectComponent.observe(this) { actionComponentData ->
                handleRedirectResult(provider, this, actionComponentData)
            }
            val cardsConfiguration = Adyen3DS2Configuration.Builder(this, providerData.clientKey)
                    .setEnvironment(providerData.getEnvironment())
                    .build()
            threeDSComponent = Adyen3DS2Component.PROVIDER.get(this, application, cardsConfiguration)

            // 3DS2 results follow the same path as redirect results, through handleThreeDsResult.
            threeDSComponent.observe(this) { actionComponentData ->
                handleThreeDsResult(provider, this, actionComponentData)
            }
        }
    }

    /**
     * Both handlers pair the component's data with the current order in AdyenNextActionData and
     * let the provider continue the payment, so each follow-up call carries the same order.
     */
    private fun handleRedirectResult(paymentProvider: PaymentProvider, activity: GooglePayMethodActivity, actionComponentData: ActionComponentData) {
        val nextActionData = PaymentProvider.NextActionData.AdyenNextActionData(actionComponentData, activity.order)
        paymentProvider.handleNextAction(activity, nextActionData)
    }

    private fun handleThreeDsResult(paymentProvider: PaymentProvider, activity: GooglePayMethodActivity, actionComponentData: ActionComponentData) {
        val nextActionData = PaymentProvider.NextActionData.AdyenNextActionData(actionComponentData, activity.order)
        paymentProvider.handleNextAction(activity, nextActionData)
    }

    /**
     * Routes an action by its type string; types other than "redirect" and "threeDS2" are ignored.
     */
    override fun onAction(action: Action) {

        when (action.type) {
            "redirect" -> redirectComponent.handleAction(this, action)
            "threeDS2" -> threeDSComponent.handleAction(this, action)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for the Google Pay request are handled here, and any other request code goes to
        // the provider.
        if (requestCode == GooglePayResultHandler.REQUEST_CODE) {
            when (data) {
                // A missing result intent counts as a cancellation, whatever the result code.
                null -> {
                    onCancelled()
                }

                else -> {
                    when (resultCode) {

                        Activity.RESULT_OK -> {
                            loadingProgressLayout.visibility = View.VISIBLE
                            // This activity is passed both as the Activity and as the
                            // ActionListener, so actions produced while handling the payment data
                            // come back to onAction.
                            GooglePayResultHandler.handleResult(this, data, this, paymentProvider, order)
                        }
                        Activity.RESULT_CANCELED -> {
                            onCancelled()
                        }

                        // Whether or not a status can be read from the intent, the failure is
                        // logged and reported with the single flag "google_pay_failure".
                        AutoResolveHelper.RESULT_ERROR -> {
                            // google_pay_failure
                            val status = AutoResolveHelper.getStatusFromIntent(data)
                            if (status != null) {
                                Logger.logError(status.toString())
                                Logger.logException(Exception("google_pay_failure"))
                                onError(StaticGenericCollection(Text("google_pay_failure")))
                            } else {
                                Logger.logError("Status from Google pay was null")
                                Logger.logException(Exception("google_pay_failure"))
                                onError(StaticGenericCollection(Text("google_pay_failure")))
                            }
                        }
                    }
                }
            }
        } else {
            paymentProvider.onActivityResult(requestCode, resultCode, data)
        }
        // The superclass is called after the result has been handled, on both branches.
        super.onActivityResult(requestCode, resultCode, data)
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

    companion object GooglePayMethodCompanion
}
