/*
 * Submits Google Pay payments and follow-up action details to a backend, then reports the outcome.
 * pay and handleNextAction each build a JSON order body and pass it to startInstallation. Once an
 * installation token arrives, InstallationListener posts that body to authorizePayment, and
 * PaymentResponseCallback reads the reply. A reply carrying an action is handed to the activity,
 * and the details that action yields come back through handleNextAction, which starts the cycle
 * again. setResultHandler must run first, because failures and confirmations go to a lateinit
 * listener that throws if it was never set.
 */
package adyen

import android.app.Activity
import android.content.Intent
import cynelia.com.occasio.BaseOccasioApplication
import cynelia.com.occasio.api.authorization
import cynelia.com.occasio.api.retrofit.ErrorResponse
import cynelia.com.occasio.api.retrofit.ThreadedRetrofitCallback
import cynelia.com.occasio.api.retrofit.requests.APIInstallation
import cynelia.com.occasio.api.retrofit.requests.APIRequestUtils
import cynelia.com.occasio.api.retrofit.requests.OkHttpFactory
import cynelia.com.occasio.io.types.PrimitiveWrapper
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.logging.Logger
import cynelia.com.occasio.payments.data.api_helper.AdyenActionTypes
import cynelia.com.occasio.payments.data.api_helper.AdyenPaymentIntegrationParameters
import cynelia.com.occasio.payments.data.api_helper.AdyenPaymentResponse
import cynelia.com.occasio.payments.data.order.CommerceOrder
import cynelia.com.occasio.payments.data.order.OrderInformation
import cynelia.com.occasio.payments.providers.PaymentProvider
import cynelia.com.occasio.scream.schema.collections.StaticGenericCollection
import cynelia.com.occasio.utils.LocationReporter
import action.ActionListener
import com.adyen.checkout.components.model.payments.response.Action
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.stripe.android.model.PaymentMethodCreateParams
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import java.util.ArrayList

class AdyenPaymentProvider (paymentProviderData: PaymentProvider.PaymentProviderData) : PaymentProvider(paymentProviderData) {

    /**
     * Holds the prepared request body until the installation token request resolves. The provider
     * reference lets the nested callbacks reach its private listener and refusal logger.
     */
    private class InstallationListener(
        private val body: RequestBody,
        private val activity: Activity,
        private val provider: AdyenPaymentProvider
    ) : APIInstallation.Listener {
        /**
         * t may be null here; the user-facing code is always "installation_failure", whatever the
         * cause.
         */
        override fun onInitiationFailure(t: Throwable?) {
            provider.paymentProviderListener.onError(
                StaticGenericCollection(
                    Text("installation_failure")
                )
            )
            Logger.logException(t)
        }

        override fun onInitiationSuccess(
            installation: APIInstallation.Installation?,
            redundantInstallationListener: APIInstallation.Listener?
        ) {
            // A successful callback with a null installation ends silently: no request is sent and
            // no listener method is called.
            installation?.let {
                // The installation and the redundant listener are both kept in the callback so
                // that handleServerError receives them when the server returns an error.
                it.occasioInstalledAPIV2.authorizePayment(authorization(), body).enqueue(
                    PaymentResponseCallback(activity, provider, it, redundantInstallationListener)
                )
            }
        }

        private class PaymentResponseCallback (
            private val activity: Activity,
            private val provider: AdyenPaymentProvider,
            private val installation: APIInstallation.Installation,
            private val installationListener: APIInstallation.Listener?
        ) : ThreadedRetrofitCallback<ResponseBody, AdyenPaymentResponse, ErrorResponse>() {

            override fun onAsyncResponseSuccessful(response: ResponseBody): AdyenPaymentResponse? {
                // Only the nested integration.parameters object is mapped. If "integration" is
                // absent, getAsJsonObject returns null and the chained call throws a
                // NullPointerException. The body stream is read once through string().
                return Gson().fromJson(
                    JsonParser().parse(response.string()).asJsonObject.getAsJsonObject("integration")
                        .getAsJsonObject("parameters"),
                    AdyenPaymentResponse::class.java
                )
            }

            override fun onThreadedResponseSuccessful(response: AdyenPaymentResponse?) {
                if(response != null) {
                    // A pending action goes to the activity only if it implements ActionListener;
                    // otherwise nothing further happens.
                    if (response.action != null) {
                        // The Gson element is turned back into text and reparsed with org.json,
                        // because Action.SERIALIZER takes a JSONObject.
                        val json = JSONObject(response.action.toString())
                        val action = Action.SERIALIZER.deserialize(json)
                        if(activity is ActionListener) {
                            activity.onAction(action)
                        }
                    } else {
                        // resultCode is matched exactly. For example, "Pending" or "authorised" in
                        // lower case falls through to the generic authorization error.
                        if (response.resultCode == "Authorised") {
                            provider.paymentProviderListener.onConfirmPaymentSuccess()
                        } else if (response.resultCode == "Refused"){
                            // A refusal records the reason as an analytics event and is reported
                            // like any other unauthorised result.
                            provider.logPaymentError(response.refusalReason)
                            provider.paymentProviderListener.onError(StaticGenericCollection(Text("payment_provider_authorization")))
                        } else {
                            provider.paymentProviderListener.onError(StaticGenericCollection(Text("payment_provider_authorization")))
                        }
                    }
                } else {
                    // A null parse result is treated the same as a declined payment.
                    provider.paymentProviderListener.onError(StaticGenericCollection(Text("payment_provider_authorization")))
                }
            }

            /**
             * Keeps the HTTP status and raw body so handleServerError can inspect them.
             */
            override fun onAsyncResponseUnsuccessful(code: Int, response: ResponseBody): ErrorResponse {
                return ErrorResponse(code, response)
            }

            /**
             * Network or transport failures are reported as "temporary_error" rather than as an
             * authorization problem.
             */
            override fun onThreadedFailure(call: Call<ResponseBody>, t: Throwable) {
                provider.paymentProviderListener.onError(StaticGenericCollection(Text("temporary_error")))
                Logger.logException(t)
            }

            override fun onThreadedResponseUnsuccessful(response: ErrorResponse?) {
                // When handleServerError returns false, each server flag becomes one error code. A
                // null response or one with no flags still calls onError, with an empty
                // collection.
                if (!APIRequestUtils.handleServerError(response, installation, installationListener)) {
                    val list = ArrayList<Text>()
                    response?.flags?.forEach {
                        list.add(Text(it))
                    }
                    provider.paymentProviderListener.onError(StaticGenericCollection(list))
                }
            }
        }
    }

    @Throws(JSONException::class)
    override fun toJson(): JSONObject {
        if (providerData is PaymentProviderData.AdyenPaymentProviderData) {
            val paymentMethod = JSONObject()
            val parameters = JSONObject()
            parameters.put("gateway", "adyen")
            parameters.put("gatewayMerchantId", providerData.merchantIdentifier)
            paymentMethod.put("type", "PAYMENT_GATEWAY")
            paymentMethod.put("parameters", parameters)
            return paymentMethod
        } else {
            throw PaymentProviderException("Adyen getGooglePayTokenizationSpecification called with non Adyen provider data")
        }
    }

    override fun handleNextAction(activity: Activity, nextActionData: NextActionData) {
        // Both the provider data and the action data must be the Adyen variants, or this throws.
        // When details are null, no request is sent and an authorization error is reported
        // instead.
        if(providerData is PaymentProviderData.AdyenPaymentProviderData && nextActionData is NextActionData.AdyenNextActionData) {
            nextActionData.actionComponentData.details?.let {
                val paymentDetails = AdyenActionTypes.PaymentDetails(
                    details = it
                )
                // The details are wrapped into a new order body for the same order, so the backend
                // receives the order again together with the action results.
                val body = OkHttpFactory.getBody(CommerceOrder.create(nextActionData.order, AdyenPaymentIntegrationParameters(paymentDetails), null), OkHttpFactory.getJsonMediaType())
                startInstallation(activity, body)
            } ?: run {
                paymentProviderListener.onError(StaticGenericCollection((Text("payment_provider_authorization"))))
            }
        } else {
            throw PaymentProviderException("Adyen Stuff Using Non Adyen Stuff")
        }
    }

    /**
     * Adyen results arrive through ActionListener and handleNextAction, not through activity
     * results.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    private val returnUrl = "adyencomponent://" + BaseOccasioApplication.getInstance().packageName

    @Throws(JSONException::class)
    override fun pay(
        activity: Activity,
        paymentMethodData: JSONObject,
        order: OrderInformation
    ) {
        // Pulls paymentMethodData.tokenizationData.token out of the Google Pay result. A missing
        // key throws JSONException, and a non-object value throws ClassCastException.
        val googlePayObject = JSONObject().also {
            it.put("type", "paywithgoogle")
            it.put("googlePayToken", (paymentMethodData.get("paymentMethodData") as JSONObject).get("tokenizationData").let {
                it as JSONObject
            }.get("token"))
        }
        val paymentIntegrationParameters = AdyenPaymentIntegrationParameters(AdyenActionTypes.MakePayment(paymentMethod = googlePayObject, returnUrl = returnUrl))
        val body = OkHttpFactory.getBody(CommerceOrder.create(order, paymentIntegrationParameters, null), OkHttpFactory.getJsonMediaType())
        startInstallation(activity, body)
    }

    /**
     * Only the Stripe path supports payment-method parameters, so this provider always throws
     * here.
     */
    override fun payWithPaymentMethod(activity: Activity, paymentMethodCreateParams: PaymentMethodCreateParams, order: OrderInformation) {
        throw PaymentProviderException("Calling Stripe specific makePayment(..) method with Adyen Provider")
    }

    private lateinit var paymentProviderListener: PaymentProviderListener

    override fun setResultHandler(paymentProviderListener: PaymentProviderListener?) {
        // A null argument is ignored, so the previously set listener stays in place.
        paymentProviderListener?.let { this.paymentProviderListener = it }
    }

    /**
     * Refusals with no reason are not logged, though the error is still reported to the listener.
     */
    private fun logPaymentError(refusalReason: String?) {
        refusalReason?.let {
            LocationReporter.getInstance().logEvent(
                "checkout",
                "payment_error_encounter",
                LocationReporter.EventParam("refusal_reason", PrimitiveWrapper.String( it ))
            )
        }
    }

    /**
     * Both payment paths send their request through here, so every call first obtains an
     * installation token.
     */
    private fun startInstallation(activity: Activity, body: RequestBody) {
        APIInstallation.getInstance().getInstallationToken(InstallationListener(body, activity, this))
    }
}
