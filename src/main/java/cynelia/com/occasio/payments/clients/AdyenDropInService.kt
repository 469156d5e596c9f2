/*
 * Connects the Adyen drop-in to the app's backend: both the initial payment call and the follow-up
 * details call build a CommerceOrder JSON body from the order information passed in
 * additionalData. Each call then requests an installation token, and the InstallationListener
 * posts the body to processPayment. PaymentResponseCallback reads the response's integration
 * parameters and turns them into exactly one DropInServiceResult per request: an Action, Finished
 * or Error. The card holder name captured during the payment call is kept in service state and
 * sent again with the later details call, so onPaymentsCallRequested is expected to run before
 * onDetailsCallRequested.
 */
package cynelia.com.occasio.payments.clients

import cynelia.com.occasio.BaseOccasioApplication
import cynelia.com.occasio.R
import cynelia.com.occasio.api.ApiConfig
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
import cynelia.com.occasio.utils.LocationReporter
import com.adyen.checkout.components.ActionComponentData
import com.adyen.checkout.components.model.payments.request.CardPaymentMethod
import com.adyen.checkout.components.model.payments.response.Action
import com.google.gson.Gson
import com.adyen.checkout.components.PaymentComponentState
import com.adyen.checkout.dropin.service.DropInService
import com.adyen.checkout.dropin.service.DropInServiceResult
import com.google.gson.JsonParser
import redirect.RedirectComponent
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import java.util.ArrayList

class AdyenDropInService : DropInService() {
    /**
     * Set by onPaymentsCallRequested to the card holder name, or null for non-card methods. It is
     * reused unchanged in the order body of any following details call.
     */
    private var holderName: String? = null
    /**
     * Both Gson and JsonParser are shared with PaymentResponseCallback, which uses them on its
     * background response thread.
     */
    val gson = Gson()
    val jsonParser = JsonParser()
    /**
     * The token is fetched first; the listener then sends the already-built body, so no network
     * request is made until an installation is available.
     */
    private fun fetchInstallationToken(requestBody: RequestBody, information: OrderInformation) {
        APIInstallation.getInstance().getInstallationToken(InstallationListener(requestBody, this, information))
    }

    /**
     * Runs after the drop-in has handled an action such as a redirect. Only the "details" object
     * of the action JSON is forwarded, and getJSONObject throws if that key is absent.
     */
    override fun onDetailsCallRequested(actionComponentData: ActionComponentData, actionComponentJson: JSONObject) {
        val orderInformation = orderInformation
        if (orderInformation != null) {
            val serviceDetails = AdyenActionTypes.PaymentDetails(details = actionComponentJson.getJSONObject("details"))
            val serviceRequest = AdyenPaymentIntegrationParameters(serviceDetails)
            val body = CommerceOrder.create(orderInformation, serviceRequest, holderName)
            val requestBody = OkHttpFactory.getBody(body, OkHttpFactory.getJsonMediaType())
            fetchInstallationToken(requestBody, orderInformation)
        } else {
            // Without order information no backend request is made, and the drop-in closes with
            // this error code.
            sendResult(DropInServiceResult.Finished("error: order_information_null"))
        }
    }

    override fun onPaymentsCallRequested(paymentComponentState: PaymentComponentState<*>, paymentComponentJson: JSONObject) {
        val orderInformation = orderInformation
        if (orderInformation != null) {
            val paymentMethod = paymentComponentState.data.paymentMethod
            // Only card methods carry a holder name. Resetting it otherwise stops a name from an
            // earlier card attempt from being sent with a different method.
            if (paymentMethod is CardPaymentMethod) {
                holderName = paymentMethod.holderName
            } else {
                holderName = null
            }
            val makePayment = AdyenActionTypes.MakePayment(
                    paymentMethod = paymentComponentJson.getJSONObject("paymentMethod"),
                    returnUrl = RedirectComponent.getReturnUrl(applicationContext),
                    storePaymentMethod = paymentComponentJson.getBoolean("storePaymentMethod"))
            val serviceRequest = AdyenPaymentIntegrationParameters(makePayment)
            val body = CommerceOrder.create(orderInformation, serviceRequest, holderName)
            val requestBody = OkHttpFactory.getBody(body, OkHttpFactory.getJsonMediaType())
            fetchInstallationToken(requestBody, orderInformation)
        } else {
            sendResult(DropInServiceResult.Finished("error: order_information_null"))
        }
    }

    // Order information handed to the drop-in as additional data
    private val orderInformation: OrderInformation?
        get() {
            // additionalData may be null, and getParcelable yields null when the key is missing.
            // Both call handlers treat that null as the order_information_null error.
            val bundle = additionalData
            return bundle?.getParcelable("drop_in_order_information")
        }

    /**
     * Holds the prepared request body and the service so that the asynchronous token callback can
     * finish the payment request and report back to the drop-in.
     */
    private class InstallationListener(private val requestBody: RequestBody, private val service: AdyenDropInService, private val information: OrderInformation) : APIInstallation.Listener {
        override fun onInitiationSuccess(installation: APIInstallation.Installation, installationListener: APIInstallation.Listener) {
            // The installation and this listener are passed on so that a server error can be
            // handed to APIRequestUtils.handleServerError together with them.
            val call = installation.occasioInstalledAPIV2.processPayment(ApiConfig.currentConfig(), requestBody)
            call.enqueue(PaymentResponseCallback(service, information, installation, installationListener))
        }

        override fun onInitiationFailure(e: Throwable) {
            service.sendResult(DropInServiceResult.Finished("error: installation_failure"))
            Logger.logException(e)
        }

        private class PaymentResponseCallback(private val service: AdyenDropInService,
                                              private val information: OrderInformation,
                                              private val installation: APIInstallation.Installation,
                                              private val listener: APIInstallation.Listener) : ThreadedRetrofitCallback<ResponseBody, AdyenPaymentResponse, ErrorResponse>() {
            /**
             * Runs off the main thread and expects a body shaped like
             * {"integration":{"parameters":{...}}}. If either nested object is missing, the
             * chained call fails with an exception instead of returning a response.
             */
            override fun onAsyncResponseSuccessful(responseBody: ResponseBody): AdyenPaymentResponse? {
                val jsonString = responseBody.string()
                val obj = service.jsonParser.parse(jsonString)
                val objResponse = obj.asJsonObject
                val responseParams = objResponse.getAsJsonObject("integration").getAsJsonObject("parameters")
                return service.gson.fromJson(responseParams, AdyenPaymentResponse::class.java)
            }

            override fun onAsyncResponseUnsuccessful(statusCode: Int, errorBody: ResponseBody): ErrorResponse? {
                return ErrorResponse(statusCode, errorBody)
            }

            /**
             * The action check comes first, so a response that carries both an action and
             * resultCode "Authorised" is sent as an Action, not as Finished.
             */
            override fun onThreadedResponseSuccessful(paymentResponse: AdyenPaymentResponse?) {
                if (paymentResponse != null) {
                    if (paymentResponse.action != null) {
                        val serializer = Action.SERIALIZER
                        // The action is converted to a string and re-parsed into a JSONObject so
                        // that Adyen's serializer can build its own Action model from it.
                        val action = serializer.deserialize(JSONObject(paymentResponse.action.toString()))
                        service.sendResult(DropInServiceResult.Action(action))
                    } else if (paymentResponse.resultCode == "Authorised") {
                        BaseOccasioApplication.context.getOccasioLogger().leaveBreadcrumb("Adyen Payment: Authorised", mapOf(
                                "resultCode" to paymentResponse.resultCode,
                                "orderId" to information.orderIdStr))
                        service.sendResult(DropInServiceResult.Finished("Authorised"))
                    } else if (paymentResponse.resultCode == "Refused") {
                        BaseOccasioApplication.context.getOccasioLogger().leaveBreadcrumb("Adyen Payment: Refused", mapOf(
                                "resultCode" to paymentResponse.resultCode,
                                "orderId" to information.orderIdStr,
                                "refusalReason" to paymentResponse.refusalReason))
                        if (paymentResponse.refusalReason != null) {
                            // The analytics event is logged before the result is chosen, for every
                            // non-null refusal reason.
                            service.reportPaymentError(paymentResponse.refusalReason)
                            // These listed reasons produce an Error carrying the app's generic
                            // payment error message. Any other reason finishes with the result
                            // code; for example, reason "Fraud" gives Finished("Refused").
                            when (paymentResponse.refusalReason) {
                                "Refused", "CVC Declined", "Not enough balance", "Invalid Card Number", "Expired Card" -> {
                                    val message = service.getString(R.string.native_payments_errorDialog_message)
                                    service.sendResult(DropInServiceResult.Error(message))
                                }
                                else -> service.sendResult(DropInServiceResult.Finished(paymentResponse.resultCode))
                            }
                        } else {
                            service.sendResult(DropInServiceResult.Finished(paymentResponse.resultCode))
                        }
                    } else {
                        // Any other result code, for example "Pending", is reported as
                        // Error("Failed").
                        BaseOccasioApplication.context.getOccasioLogger().leaveBreadcrumb("Adyen Payment: Failed", mapOf(
                                "resultCode" to paymentResponse.resultCode,
                                "orderId" to information.orderIdStr))
                        service.sendResult(DropInServiceResult.Error("Failed"))
                    }
                } else {
                    // A null response means the success body produced no AdyenPaymentResponse.
                    BaseOccasioApplication.context.getOccasioLogger().leaveBreadcrumb("Adyen Payment: Response Error", mapOf(
                            "orderId" to information.orderIdStr))
                    service.sendResult(DropInServiceResult.Finished("error: adyen_payment_response_error"))
                }
            }

            override fun onThreadedResponseUnsuccessful(errorResponse: ErrorResponse?) {
                // When handleServerError returns true, no result is sent from here. Otherwise the
                // error flags are collected and the drop-in is finished.
                if (!APIRequestUtils.handleServerError(errorResponse, installation, listener)) {
                    val errorMessages = ArrayList<Text>()
                    if (errorResponse != null) {
                        val flags = errorResponse.flags
                        if (flags != null) {
                            // Each flag becomes a Text, and the list is joined with "|". For flags
                            // ["a","b"] the result is "error: a|b"; with no flags or no
                            // errorResponse it is just "error: ".
                            for (flag in flags) {
                                errorMessages.add(Text(flag))
                            }
                        }
                    }
                    BaseOccasioApplication.context.getOccasioLogger().leaveBreadcrumb("Adyen Payment: Threaded Error", mapOf(
                            "orderId" to information.orderIdStr,
                            "flags" to errorMessages.joinToString("|")))
                    BaseOccasioApplication.context.getOccasioLogger().logError("Adyen Payment: Threaded Error")
                    service.sendResult(DropInServiceResult.Finished("error: " + errorMessages.joinToString("|")))
                }
            }

            override fun onThreadedFailure(call: Call<ResponseBody>, throwable: Throwable) {
                // Transport-level failures all map to the same fixed error code, whatever the
                // throwable was.
                service.sendResult(DropInServiceResult.Finished("error: result_error|temporary_error"))
            }

        }
    }

    /**
     * Logs a "payment_error_encounter" event in the "checkout" category with the refusal reason
     * attached. A null reason logs nothing.
     */
    private fun reportPaymentError(refusalReason: String?) {
        if (refusalReason != null) {
            LocationReporter.getInstance().logEvent("checkout", "payment_error_encounter",
                    LocationReporter.EventParam("refusal_reason", PrimitiveWrapper.String(refusalReason)))
        }
    }
}
