/*
 * Serializes an order into the JSON string sent for payment authorization and works out the order
 * total. create takes the order id, the provider's integration parameters and the current user's
 * details from the UserDetail singleton. It then calls getAmountString, which formats the Money
 * that getAmountMoney builds.
 */
package cynelia.com.occasio.payments.data.order

import cynelia.com.occasio.api.retrofit.requests.APIAuthorizePaymentRequest
import cynelia.com.occasio.io.types.data.individual.Money
import cynelia.com.occasio.io.types.data.individual.Number
import cynelia.com.occasio.logging.Logger
import cynelia.com.occasio.payments.data.user.UserDetail
import org.json.JSONObject

class CommerceOrder {
    companion object {
        /**
         * A non-null holderName overrides the user's stored fullName. org.json's put removes a key
         * whose value is null, so emailAddress and fullName are left out when no user JSON exists.
         */
        fun create(order: OrderInformation, integrationParameters: APIAuthorizePaymentRequest.IntegrationParameters, holderName: String?): String {
            val orderJSON = JSONObject()
            orderJSON.put("orderId", order.orderIdStr)

            // create integration details
            val integrationJson = JSONObject()
            integrationJson.put("name", integrationParameters.paymentProviderName)
            integrationJson.put("parameters", integrationParameters.asJson)
            orderJSON.put("integration", integrationJson)

            // add customer details
            val customerJson = JSONObject()
            Logger.leaveBreadcrumb("CommerceOrder Creation | userJSON present: ${UserDetail.getInstance().userJson != null}")
            customerJson.put("emailAddress", UserDetail.getInstance().userJson?.opt("email"))
            customerJson.put("fullName", holderName ?: UserDetail.getInstance().userJson?.opt("fullName"))
            orderJSON.put("customer", customerJson)

            // add amount
            orderJSON.put(
                    "amount",
                    getAmountString(order)
            )

            return orderJSON.toString()
        }

        fun getAmountMoney(order: OrderInformation): Money {
            var amount = 0.0
            var currency = ""
            order.orderStructs!!.values.forEach {
                val unitPrice = it.members["UnitPrice"] as Money
                val quantity = it.members["Quantity"] as Number
                amount += unitPrice.multiply(quantity).amount
                if(currency.isEmpty())
                    currency = unitPrice.multiply(quantity).currency
            }

            return Money(currency, amount)
        }

        fun getAmountString(order: OrderInformation): String {
            getAmountMoney(order).apply {
                return "${this.currency} ${this.formatAmount()}"
            }
        }
    }
}
