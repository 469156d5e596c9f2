/*
 * Checks the JSON that each Adyen action adds to an order's integration parameters: its action
 * name and its own fields, then channel Android. GetPaymentMethods adds only the channel, and its
 * provider name is adyen.
 */
package cynelia.com.occasio.payments.data.api_helper

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

class AdyenPaymentIntegrationParametersTest {

    @Test
    fun eachActionSendsItsOwnFieldsAndTheChannel() {
        val method = JSONObject("{\"type\":\"scheme\"}")
        // storePaymentMethod is not passed here and comes out false.
        val payment = AdyenPaymentIntegrationParameters(AdyenActionTypes.MakePayment(paymentMethod = method, returnUrl = "app:done")).asJson
        assertEquals("{\"action\":\"makePayment\",\"paymentMethod\":{\"type\":\"scheme\"},\"returnUrl\":\"app:done\",\"storePaymentMethod\":false,\"channel\":\"Android\"}",
            payment.toString())
        val details = AdyenPaymentIntegrationParameters(AdyenActionTypes.PaymentDetails(details = JSONObject("{\"MD\":\"x\"}"))).asJson
        assertEquals("{\"action\":\"paymentDetails\",\"details\":{\"MD\":\"x\"},\"channel\":\"Android\"}", details.toString())
        val methods = AdyenPaymentIntegrationParameters(AdyenActionTypes.GetPaymentMethods())
        assertEquals("{\"channel\":\"Android\"}", methods.asJson.toString())
        assertEquals("adyen", methods.paymentProvider)
    }
}
