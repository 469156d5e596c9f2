/*
 * Checks the JSON body that CommerceOrder.create builds from an order, and that an
 * OrderInformation comes back whole from a Parcel. twoItemOrder is the shared fixture: the other
 * payment tests in this package launch their screens and fragment with it, so its EUR 30.00 total
 * and its two providers hold across them.
 */
package cynelia.com.occasio.payments

import cynelia.com.occasio.io.types.any.Struct
import cynelia.com.occasio.io.types.data.individual.Enumeration
import cynelia.com.occasio.io.types.data.individual.Money
import cynelia.com.occasio.io.types.data.individual.Number
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.payments.data.api_helper.AdyenActionTypes
import cynelia.com.occasio.payments.data.api_helper.AdyenPaymentIntegrationParameters
import cynelia.com.occasio.payments.data.order.CommerceOrder
import cynelia.com.occasio.payments.data.order.OrderInformation
import cynelia.com.occasio.payments.data.user.UserDetail
import cynelia.com.occasio.scream.schema.collections.StaticDefinedCollection
import cynelia.com.occasio.scream.schema.collections.StaticGenericCollection
import android.os.Parcel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An order of two items: two tickets with a child each, and one parking pass. */
fun twoItemOrder(): OrderInformation {
    // Builds one order row. A null price leaves out UnitPrice entirely, as for the child row, so
    // that row adds nothing to the total.
    fun item(sku: String, price: Double?, quantity: Int, vararg children: Struct) = Struct(buildMap {
        put("SKU", Text(sku))
        price?.let { put("UnitPrice", Money("EUR", it)) }
        put("Quantity", Number(quantity))
        put("Children", StaticGenericCollection(children.toList()))
    })
    // After the rows come the providers, collection id 3 and order id "order-1". The total is
    // TICKET 2 × 12.5 = 25 plus PARKING 1 × 5.0 = 5, with the unpriced child adding 0, so 30.00.
    return OrderInformation(
        StaticDefinedCollection(listOf(item("TICKET", 12.5, 2, item("LOCKER", null, 1)), item("PARKING", 5.0, 1))),
        listOf(Enumeration("stripe"), Enumeration("adyen")), 3, "order-1"
    )
}

@RunWith(RobolectricTestRunner::class)
class OrderJsonTest {
    private val order = twoItemOrder()

    @Test
    fun commerceOrderCarriesIntegrationCustomerAndTotal() {
        // With no holder name passed, CommerceOrder fills the customer block from this singleton's
        // stored user.
        UserDetail.getInstance().setUserData("ana@example.com", "Ana Lima")
        val details = AdyenPaymentIntegrationParameters(AdyenActionTypes.PaymentDetails(details = JSONObject().put("redirectResult", "r")))
        val json = JSONObject(CommerceOrder.create(order, details, null))
        assertEquals("order-1", json.getString("orderId"))
        assertEquals("adyen", json.getJSONObject("integration").getString("name"))
        assertEquals("paymentDetails", json.getJSONObject("integration").getJSONObject("parameters").getString("action"))
        assertEquals("""{"emailAddress":"ana@example.com","fullName":"Ana Lima"}""", json.getJSONObject("customer").toString())
        // 2 × 12.5 + 1 × 5.0 = 30, written after its currency code with two decimals.
        assertEquals("EUR 30.00", json.getString("amount"))
        // A card holder's name stands in for the stored full name.
        val withHolder = JSONObject(CommerceOrder.create(order, details, "A. Lima"))
        assertEquals("A. Lima", withHolder.getJSONObject("customer").getString("fullName"))
    }

    @Test
    fun orderInformationSurvivesAParcel() {
        val parcel = Parcel.obtain()
        order.writeToParcel(parcel, 0)
        // Rewinds to the start of what was written; without it the read would begin at the end of
        // the data.
        parcel.setDataPosition(0)
        val read = OrderInformation.CREATOR.createFromParcel(parcel)
        assertEquals(listOf("stripe", "adyen"), read.paymentProviders.map { it.value })
        assertEquals(3, read.productCollectionId)
        // Recomputes the total from the read copy, which shows that the rows and prices survived
        // and not only the scalar fields.
        assertEquals("EUR 30.00", CommerceOrder.getAmountString(read))
    }
}
