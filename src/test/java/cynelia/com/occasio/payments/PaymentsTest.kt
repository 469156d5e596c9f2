/*
 * Runs the payment providers, the card, iDEAL and Google Pay screens, and the drop-in service end
 * to end against ApiStandIn. Each test points the API base URL at it, picks the result it gives
 * payments, launches a screen with twoItemOrder, waits for the screen to finish, and reads back
 * both the result and the order the backend recorded. A screen finishes with 82 and the
 * payment_provider_authorization flag when unpaid, and with 81 when paid; the tests switch the
 * backend from Refused to Authorised to see both outcomes.
 */
package cynelia.com.occasio.payments

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import adyen.AdyenPaymentProvider
import app.metadata.AppMetadata
import com.adyen.checkout.components.PaymentComponentState
import com.adyen.checkout.components.model.payments.request.CardPaymentMethod
import com.adyen.checkout.components.model.payments.request.PaymentComponentData
import com.adyen.checkout.dropin.service.DropInServiceResult
import com.adyen.checkout.core.api.Environment
import com.stripe.android.view.CardInputWidget
import cynelia.com.occasio.R
import cynelia.com.occasio.api.ApiConfig
import cynelia.com.occasio.api.ApiStandIn
import cynelia.com.occasio.api.ApiStandIn.await
import cynelia.com.occasio.api.ApiStandIn.call
import cynelia.com.occasio.api.retrofit.requests.APIAuthorizePaymentRequest
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.payments.clients.AdyenDropInService
import cynelia.com.occasio.payments.data.user.UserDetail
import cynelia.com.occasio.payments.providers.PaymentProvider
import cynelia.com.occasio.payments.ui.CardDetailsMethodActivity
import cynelia.com.occasio.payments.ui.GooglePayMethodActivity
import cynelia.com.occasio.payments.ui.IdealPayMethodActivity
import cynelia.com.occasio.scream.schema.collections.StaticGenericCollection
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import paymentproviders.StripePaymentProvider

@RunWith(RobolectricTestRunner::class)
class PaymentsTest {
    companion object {
        /**
         * One ApiStandIn serves the whole class: it starts before the first test and stops after
         * the last.
         */
        @BeforeClass @JvmStatic fun startServer() = ApiStandIn.start()
        @AfterClass @JvmStatic fun stopServer() = ApiStandIn.stop()

        fun stripe() = PaymentProvider.create("stripe", JSONObject("""{"key":"pk_test","merchant_identifier":"m","country":"NL","merchant_name":"Park"}"""))
        /**
         * environment is copied into the JSON as given; an empty one yields Environment.TEST, as
         * providersAreBuiltFromTheirJson checks.
         */
        fun adyen(environment: String = "europe") = PaymentProvider.create("adyen",
            JSONObject("""{"key":"ck_test","environment":"$environment","adyen_merchant_identifier":"ParkNL","country":"NL","merchant_name":"Park"}"""))
    }

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun pointAtStandIn() {
        AppMetadata.applicationContext = app
        // commit writes at once, so requests made later in the test already go to the ApiStandIn
        // url.
        ApiConfig.preferences().edit().putString(ApiConfig.BASE_URL_PREFERENCE, ApiStandIn.url).commit()
        // Every test starts with the backend refusing, so the first attempt in each test ends
        // unpaid.
        setBackend("Refused")
        UserDetail.getInstance().setUserData("ana@example.com", "Ana Lima")
    }

    /**
     * Sets the result that ApiStandIn gives the payments sent after this call.
     */
    private fun setBackend(result: String) = call("_stub/payments", "result" to result)

    /**
     * setup takes the activity through its start-up, so a screen may already send its payment
     * before the test touches it.
     */
    private fun <A : Activity> launch(type: Class<A>, provider: PaymentProvider): ActivityController<A> =
        Robolectric.buildActivity(type, Intent(app, type).putExtra("order_information", twoItemOrder())
            .putExtra("payment_provider", provider).putExtra("color", Color.BLUE).putExtra("style", "dark")).setup()

    /** The screen's result code and data, once it has finished. */
    private fun finished(activity: Activity): Pair<Int, Intent?> =
        await { if (activity.isFinishing) shadowOf(activity).resultCode to shadowOf(activity).resultIntent else null }

    /**
     * The !! operators make a result without error_flags fail the test instead of giving an empty
     * list.
     */
    private fun flags(data: Intent?) = data!!.getParcelableExtra<StaticGenericCollection<Text>>("error_flags")!!.values.map { it.value }

    /** The order the backend got last, with the result it answered. */
    private fun lastPayment(): JSONObject {
        // ApiStandIn keeps payments per installation token, which the app stored in preferences;
        // the last entry is the latest payment.
        val token = ApiConfig.preferences().getString("installation_token", null)
        val payments = ApiStandIn.installation(token!!).getJSONArray("payments")
        return payments.getJSONObject(payments.length() - 1)
    }

    /**
     * The order is stored as a JSON string, so it is parsed again before reaching
     * integration.parameters.
     */
    private fun lastOrderParameters() = JSONObject(lastPayment().getString("order")).getJSONObject("integration").getJSONObject("parameters")

    @Test
    fun providersAreBuiltFromTheirJson() {
        assertTrue(stripe() is StripePaymentProvider)
        val adyen = adyen()
        assertTrue(adyen is AdyenPaymentProvider)
        assertEquals(Environment.EUROPE, (adyen.providerData as PaymentProvider.PaymentProviderData.AdyenPaymentProviderData).getEnvironment())
        assertEquals(Environment.TEST, (adyen("").providerData as PaymentProvider.PaymentProviderData.AdyenPaymentProviderData).getEnvironment())
        // The Google Pay tokenization block names the gateway and takes its merchant id from
        // adyen_merchant_identifier.
        assertEquals("""{"type":"PAYMENT_GATEWAY","parameters":{"gateway":"adyen","gatewayMerchantId":"ParkNL"}}""", adyen.toJson().toString())
        try {
            PaymentProvider.create("paypal", JSONObject())
            // Reached only if create returns normally, which fails the test.
            throw AssertionError("no error")
        } catch (e: PaymentProvider.PaymentProviderException) {
            assertEquals("There is no payment provider called: paypal", e.message)
        }
    }

    @Test
    fun dropInReachesTheDeclaredServiceWhichSendsTheShoppersPayment() {
        // as the drop-in starts its service: through the app's declaration
        val declared = app.packageManager.resolveService(Intent().setClassName(app, AdyenDropInService::class.java.name), 0)!!.serviceInfo
        // The service is built from the declared class name and started with the order in the
        // additional_data bundle, the same way the drop-in hands it over.
        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.buildService(Class.forName(declared.name) as Class<AdyenDropInService>,
            Intent().putExtra("additional_data", Bundle().apply { putParcelable("drop_in_order_information", twoItemOrder()) }))
            .create().startCommand(0, 1).get()
        // A card payment sent while the backend refuses: the service answers with an Error that
        // carries the generic error-dialog text, and the backend records Refused.
        service.onPaymentsCallRequested(PaymentComponentState(PaymentComponentData(CardPaymentMethod("Ana Lima"))),
            JSONObject("""{"paymentMethod": {"type": "scheme"}, "storePaymentMethod": false}"""))
        // await returns once the service has sent its first result.
        val result = await { service.sentResults.firstOrNull() } as DropInServiceResult.Error
        assertEquals(app.getString(R.string.native_payments_errorDialog_message), result.errorMessage)
        assertEquals("Refused", lastPayment().getString("result"))
    }

    private fun payByCard(): Pair<Int, Intent?> {
        val activity = launch(CardDetailsMethodActivity::class.java, stripe()).get()
        val card = activity.findViewById<CardInputWidget>(R.id.stripe_card_details_widget)!!
        card.setCardNumber("4242 4242 4242 4241")
        card.setExpiryDate(12, 2031)
        card.setCvcCode("123")
        val pay = activity.findViewById<AppCompatButton>(R.id.pay_button)!!
        // A number that fails the check leaves the screen waiting.
        pay.performClick()
        // Runs the main looper's pending work, so any reaction to the click is done before the
        // check.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)
        // Only the last digit changes, and this number passes the check.
        card.setCardNumber("4242 4242 4242 4242")
        pay.performClick()
        return finished(activity)
    }

    @Test
    fun cardPaymentIsUnpaidUntilTheBackendIsSetToPaid() {
        val (code, data) = payByCard()
        assertEquals(82, code)
        assertEquals(listOf("payment_provider_authorization"), flags(data))
        val sent = lastOrderParameters()
        // The card reached the backend as a payment method id starting with pm_, and the order
        // offers both card and iDEAL.
        assertTrue(sent.getString("method").startsWith("pm_"))
        assertEquals("""["card","ideal"]""", sent.getJSONArray("paymentMethodTypes").toString())

        setBackend("Authorised")
        val (paidCode, paid) = payByCard()
        assertEquals(81, paidCode)
        // A card success carries a PaymentResponse with the backend's collection reference and a
        // token.
        val response = paid!!.getSerializableExtra("payment_response") as APIAuthorizePaymentRequest.PaymentResponse
        assertEquals("payment-2", response.collectionReference)
        assertTrue(response.token.isNotEmpty())
    }

    @Test
    fun googlePayIsUnpaidUntilTheBackendIsSetToPaid() {
        // Google Pay needs no input here: the screen sends its payment on launch and finishes by
        // itself.
        val (code, data) = finished(launch(GooglePayMethodActivity::class.java, adyen()).get())
        assertEquals(82, code)
        assertEquals(listOf("payment_provider_authorization"), flags(data))
        val sent = lastOrderParameters()
        assertEquals("makePayment", sent.getString("action"))
        assertEquals("adyencomponent://cynelia.com.occasio", sent.getString("returnUrl"))
        assertTrue(sent.getJSONObject("paymentMethod").getString("googlePayToken").startsWith("adyen-"))

        setBackend("Authorised")
        val (paidCode, paid) = finished(launch(GooglePayMethodActivity::class.java, adyen()).get())
        assertEquals(81, paidCode)
        // Unlike card and iDEAL, a Google Pay success carries no payment_response.
        assertNull(paid!!.getSerializableExtra("payment_response"))
    }

    @Test
    fun idealIsUnpaidUntilTheBackendIsSetToPaidAndBackIsAnError() {
        val (code, data) = finished(launch(IdealPayMethodActivity::class.java, stripe()).get())
        assertEquals(82, code)
        assertEquals(listOf("payment_provider_authorization"), flags(data))

        setBackend("Authorised")
        val (paidCode, paid) = finished(launch(IdealPayMethodActivity::class.java, stripe()).get())
        assertEquals(81, paidCode)
        assertTrue((paid!!.getSerializableExtra("payment_response") as APIAuthorizePaymentRequest.PaymentResponse).token.isNotEmpty())

        val leaving = launch(IdealPayMethodActivity::class.java, stripe()).get()
        // Leaving the iDEAL screen with back counts as unpaid and sets the same flag.
        leaving.onBackPressed()
        assertEquals(82, shadowOf(leaving).resultCode)
        assertEquals(listOf("payment_provider_authorization"), flags(shadowOf(leaving).resultIntent))
    }

    @Test
    fun followUpActionsReachTheGooglePayScreenAndTheirResultGoesBack() {
        setBackend("RedirectShopper")
        val controller = launch(GooglePayMethodActivity::class.java, adyen())
        val activity = controller.get()
        // RedirectShopper makes the screen open the redirect URL with ACTION_VIEW and stay open.
        val browser = await { shadowOf(activity).nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertTrue(browser.dataString!!.endsWith("/_stub/bank"))
        assertFalse(activity.isFinishing)

        setBackend("Authorised")
        // The redirect comes back as a new intent on the return URL. Its redirectResult is sent
        // with paymentDetails, and since the backend is now Authorised, the screen finishes with
        // 81.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("adyencomponent://cynelia.com.occasio?redirectResult=bank-ok")))
        assertEquals(81, finished(activity).first)
        val details = lastOrderParameters()
        assertEquals("paymentDetails", details.getString("action"))
        assertEquals("bank-ok", details.getJSONObject("details").getString("redirectResult"))

        // A 3-D Secure challenge the stand-in can't pass goes back too, and the backend refuses it.
        setBackend("ChallengeShopper")
        val challenged = launch(GooglePayMethodActivity::class.java, adyen()).get()
        assertEquals(82, finished(challenged).first)
        // The 3-D Secure result is sent inside details as a JSON string.
        assertEquals("""{"transStatus":"N"}""", lastOrderParameters().getJSONObject("details").getString("threeDSResult"))
    }
}
