/*
 * Carries a Stripe payment from the shopper's chosen method through the backend's authorization
 * and reports the outcome to a single listener. payWithPaymentMethod stores the order and has the
 * Stripe SDK create a payment method, whose id then goes to authorize. authorize builds the order
 * body and sends it once an installation token is available. handleNextAction reuses the stored
 * order, so payWithPaymentMethod must have run first on the same instance. Answer turns the
 * backend's reply into listener calls. The listener and the order are marked transient, so
 * serialization leaves them out.
 */
package paymentproviders

import adyen.PaymentProviderListener
import android.app.Activity
import android.content.Intent
import com.stripe.android.ApiResultCallback
import com.stripe.android.Stripe
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.PaymentMethodCreateParams
import cynelia.com.occasio.api.authorization
import cynelia.com.occasio.api.retrofit.ErrorResponse
import cynelia.com.occasio.api.retrofit.ThreadedRetrofitCallback
import cynelia.com.occasio.api.retrofit.requests.APIAuthorizePaymentRequest
import cynelia.com.occasio.api.retrofit.requests.APIInstallation
import cynelia.com.occasio.api.retrofit.requests.APIRequestUtils
import cynelia.com.occasio.api.retrofit.requests.OkHttpFactory
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.logging.Logger
import cynelia.com.occasio.payments.data.api_helper.StripePaymentIntegrationParameters
import cynelia.com.occasio.payments.data.order.CommerceOrder
import cynelia.com.occasio.payments.data.order.OrderInformation
import cynelia.com.occasio.payments.providers.PaymentProvider
import cynelia.com.occasio.scream.schema.collections.StaticGenericCollection
import okhttp3.ResponseBody
import org.json.JSONObject
import paymentmethods.PaymentMethodViewFactory
import retrofit2.Call

/**
 * Stripe: a card or iDEAL becomes a Stripe payment method, which goes with the order to the
 * backend's authorizePayment; the bank's return after iDEAL sends the payment intent the same way.
 * "Authorised" is a success with the backend's token and collection reference; any other result
 * code reports payment_provider_authorization, an HTTP error the backend's flags.
 */
class StripePaymentProvider(providerData: PaymentProviderData.StripePaymentProviderData) : PaymentProvider(providerData) {
    /**
     * Set by setResultHandler. While it is null, each report below is skipped, because all of them
     * go through a safe call.
     */
    @Transient
    private var listener: PaymentProviderListener? = null

    /** The order being paid, for the payment intent that comes back from the bank. */
    @Transient
    private var order: OrderInformation? = null

    override fun setResultHandler(listener: PaymentProviderListener?) {
        this.listener = listener
    }

    /**
     * Ignored: this provider's outcomes arrive through the SDK callback and the backend answer
     * instead.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    /**
     * This provider only pays through payWithPaymentMethod, and this entry point always throws.
     */
    override fun pay(activity: Activity, orderData: JSONObject, order: OrderInformation) {
        throw PaymentProviderException("Calling Google Pay specific pay(..) method with Stripe Provider")
    }

    override fun payWithPaymentMethod(activity: Activity, method: PaymentMethodCreateParams, order: OrderInformation) {
        val data = providerData as PaymentProviderData.StripePaymentProviderData
        // Stored before the SDK call so that a later handleNextAction can authorize the same
        // order.
        this.order = order
        // An empty connected-account id becomes null, which is the same as having none.
        Stripe(activity, data.key, data.stripeAccountId?.ifEmpty { null }).createPaymentMethod(method, object : ApiResultCallback<PaymentMethod> {
            override fun onSuccess(result: PaymentMethod) = authorize(order, result.id, null)

            // An SDK failure is logged and reported with the same flag as a refused authorization.
            override fun onError(e: Exception) {
                Logger.logException(e)
                listener?.onError(StaticGenericCollection(Text("payment_provider_authorization")))
            }
        })
    }

    override fun handleNextAction(activity: Activity, nextActionData: NextActionData) {
        // Copied into a local so that the null check and the use below see one value.
        val order = order
        if (nextActionData !is NextActionData.StripeNextActionData || order == null) {
            throw PaymentProviderException("Stripe next action without a Stripe payment under way")
        }
        // The action's client secret fills the intent argument, and no method id is sent.
        authorize(order, null, nextActionData.clientSecret)
    }

    override fun toJson(): JSONObject? = null

    private fun authorize(order: OrderInformation, methodId: String?, intentId: String?) {
        val data = providerData as PaymentProviderData.StripePaymentProviderData
        // Each method this provider offers, card and iDEAL, is mapped to this provider itself.
        val parameters = StripePaymentIntegrationParameters(methodId, intentId, data.returnUrl,
            PaymentMethodViewFactory.methodsOf(this).associateWith { this })
        val body = OkHttpFactory.getBody(CommerceOrder.create(order, parameters, null), OkHttpFactory.getJsonMediaType())
        APIInstallation.getInstance().getInstallationToken(object : APIInstallation.Listener {
            // Without a token the backend is never called, and the failure is logged and reported
            // as installation_failure.
            override fun onInitiationFailure(t: Throwable?) {
                Logger.logException(t)
                listener?.onError(StaticGenericCollection(Text("installation_failure")))
            }

            override fun onInitiationSuccess(installation: APIInstallation.Installation, installationListener: APIInstallation.Listener) {
                // installationListener goes to Answer so that a server error can be handed back to
                // the installation handling.
                installation.occasioInstalledAPIV2.authorizePayment(authorization(), body).enqueue(Answer(installation, installationListener))
            }
        })
    }

    private inner class Answer(private val installation: APIInstallation.Installation, private val installationListener: APIInstallation.Listener) :
        ThreadedRetrofitCallback<ResponseBody, JSONObject, ErrorResponse>() {
        override fun onAsyncResponseSuccessful(body: ResponseBody) = JSONObject(body.string())

        override fun onAsyncResponseUnsuccessful(code: Int, errorBody: ResponseBody) = ErrorResponse(code, errorBody)

        override fun onThreadedResponseSuccessful(result: JSONObject) {
            // A missing integration or parameters object gives null, and a missing resultCode
            // gives an empty string. Both count as a refusal.
            val resultCode = result.optJSONObject("integration")?.optJSONObject("parameters")?.optString("resultCode")
            if (resultCode == "Authorised") {
                listener?.onSuccess(APIAuthorizePaymentRequest.PaymentResponse(result.optString("token"), result.optString("collectionReference")))
            } else {
                listener?.onError(StaticGenericCollection(Text("payment_provider_authorization")))
            }
        }

        override fun onThreadedResponseUnsuccessful(error: ErrorResponse?) {
            // When handleServerError returns true, nothing is reported here. Otherwise the error's
            // flags are reported.
            if (!APIRequestUtils.handleServerError(error, installation, installationListener)) {
                // A null error, or one without flags, gives an empty flag collection.
                listener?.onError(StaticGenericCollection(error?.flags.orEmpty().map { Text(it) }))
            }
        }

        /**
         * A call that failed without any HTTP response is logged and reported as temporary_error.
         */
        override fun onThreadedFailure(call: Call<ResponseBody>, t: Throwable) {
            Logger.logException(t)
            listener?.onError(StaticGenericCollection(Text("temporary_error")))
        }
    }
}
