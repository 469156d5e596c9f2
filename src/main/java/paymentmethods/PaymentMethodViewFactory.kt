package paymentmethods

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import cynelia.com.occasio.R
import cynelia.com.occasio.payments.data.order.OrderInformation
import cynelia.com.occasio.payments.data.user.UserDetail
import cynelia.com.occasio.payments.methods.PaymentMethodListener
import cynelia.com.occasio.payments.providers.PaymentProvider
import cynelia.com.occasio.payments.ui.CardDetailsMethodActivity
import cynelia.com.occasio.payments.ui.GooglePayMethodActivity
import cynelia.com.occasio.payments.ui.IdealPayMethodActivity
import cynelia.com.occasio.payments.ui.PaymentBaseActivity

/**
 * One way to pay: its button in the payment control and the screen the button opens, for request
 * code 80. name is the provider's own name of the method, empty where the provider has none.
 */
class PaymentMethodViewFactory private constructor(val name: String, private val title: Int, private val screen: Class<out PaymentBaseActivity>) {

    /**
     * The button shows the method in the control's colour, with dark or light text by buttonStyle;
     * backgroundStyle "none" leaves the button without a background. A click first asks the
     * listener for the shopper's details while none are stored, then opens the screen.
     */
    fun createView(context: Context, fragment: Fragment, order: OrderInformation, buttonStyle: String, backgroundStyle: String,
                   listener: PaymentMethodListener, color: Int, typeface: Typeface?, provider: PaymentProvider): View {
        val button = AppCompatButton(context)
        button.setText(title)
        typeface?.let { button.typeface = it }
        button.setTextColor(if (buttonStyle == "dark") Color.WHITE else Color.BLACK)
        if (backgroundStyle == "none") button.background = null else button.setBackgroundColor(color)
        button.setOnClickListener { view ->
            if (UserDetail.getInstance().userJson == null) {
                listener.getUserDetails(view)
            } else {
                val intent = Intent(context, screen)
                    .putExtra("order_information", order)
                    .putExtra("payment_provider", provider)
                    .putExtra("color", color)
                    .putExtra("style", buttonStyle)
                    .putExtra("product_collection_id", order.productCollectionId ?: -1)
                fragment.startActivityForResult(intent, REQUEST_CODE)
            }
        }
        return button
    }

    companion object {
        const val REQUEST_CODE = 80

        @JvmField val CARD = PaymentMethodViewFactory("card", R.string.payments_method_card, CardDetailsMethodActivity::class.java)
        @JvmField val IDEAL = PaymentMethodViewFactory("ideal", R.string.payments_method_ideal, IdealPayMethodActivity::class.java)
        @JvmField val GOOGLE_PAY = PaymentMethodViewFactory("", R.string.payments_method_google_pay, GooglePayMethodActivity::class.java)

        /** Stripe takes cards and iDEAL; Adyen takes Google Pay. */
        @JvmStatic
        fun methodsOf(provider: PaymentProvider): List<PaymentMethodViewFactory> = when (provider.providerData) {
            is PaymentProvider.PaymentProviderData.StripePaymentProviderData -> listOf(CARD, IDEAL)
            is PaymentProvider.PaymentProviderData.AdyenPaymentProviderData -> listOf(GOOGLE_PAY)
        }
    }
}
