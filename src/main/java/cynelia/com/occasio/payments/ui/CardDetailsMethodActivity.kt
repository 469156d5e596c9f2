/*
 * Collects card details in a Stripe card input widget and, when the pay button is tapped, hands
 * the resulting payment method parameters and the order to the payment provider. onCreate reads
 * the order, provider, style and color from the intent extras, styles the button and registers
 * this activity as the provider's result handler before any click can start a payment. A tap with
 * valid card input shows the loading spinner. Each provider callback hides it again and then
 * defers to the base class, which sets the activity result and finishes.
 */
package cynelia.com.occasio.payments.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import cynelia.com.occasio.R
import cynelia.com.occasio.api.retrofit.requests.APIAuthorizePaymentRequest
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.payments.providers.PaymentProvider
import cynelia.com.occasio.scream.schema.collections.StaticGenericCollection

/**
 * Activity for paying with card payment method. In here we are able to input card details
 * and use the information to complete the payment
 */
class CardDetailsMethodActivity : PaymentBaseActivity() {

    /**
     * Spinner overlay that is shown while a payment is in flight and hidden by every result
     * callback below.
     */
    private lateinit var loadingSpinnerLayout: RelativeLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.card_details_activity_layout)
        // Fills the inherited cardInputWidget; this must happen before onPayButtonClick reads it,
        // or the lateinit access throws.
        cardInputWidget = findViewById(R.id.stripe_card_details_widget)!!
        loadingSpinnerLayout = findViewById(R.id.progress_loader)!!

        // A launch without extras fails immediately instead of leaving order and paymentProvider
        // uninitialised.
        val extras = intent?.extras ?: throw RuntimeException("Intent in ${CardDetailsMethodActivity::class.java} is null")
        val payButton = findViewById<AppCompatButton>(R.id.pay_button)!!

        order = extras.getParcelable("order_information") ?: throw RuntimeException("Order details in CardDetailsMethodActivity are null")
        // The as cast throws if the "payment_provider" extra is absent or is not a
        // PaymentProvider.
        paymentProvider = extras.getSerializable("payment_provider") as PaymentProvider

        // getInt yields 0 when the key is absent, and that value is still passed to styleButton.
        val color = extras.getInt("color")
        extras.getInt("product_collection_id")

        val style = extras.getString("style")
        styleButton(payButton, style, color)
        // Registration happens before the click listener exists, so every payment started here
        // reports back to this activity.
        paymentProvider.setResultHandler(this)

        payButton.setOnClickListener { onPayButtonClick(this, it) }
    }

    private fun onPayButtonClick(activity: CardDetailsMethodActivity, view: View?) {
        // The widget gives null params while the card input is incomplete or invalid; in that case
        // the tap does nothing and no spinner appears.
        val params = activity.cardInputWidget.paymentMethodCreateParams
        if (params != null) {
            hideKeyboard(activity, view as View)
            activity.loadingSpinnerLayout.visibility = View.VISIBLE
            // The outcome arrives asynchronously through onSuccess, onConfirmPaymentSuccess,
            // onError or onCancelled.
            paymentProvider.payWithPaymentMethod(activity, params, activity.order)

        }
    }

    private fun hideKeyboard(activity: Activity, view: View) {
        val imm: InputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the clicked view's window token to close the soft keyboard, so it does not cover
        // the spinner.
        imm.hideSoftInputFromWindow(view.applicationWindowToken, 0)
    }

    /**
     * The "light" branch and the fallback branch set the same colors, so any style other than
     * "dark", including null, gets white text on a light grey tint.
     */
    private fun styleButton(payButton: AppCompatButton, style: String?, color: Int?) {
        /*Dark and Light themes customisations */
        //For the UI component
        when (style) {
            "dark" -> {
                payButton.setTextColor(resources.getColor(R.color.darker_grey))
                payButton.background.setColorFilter(resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP)
            }
            "light" -> {
                payButton.setTextColor(resources.getColor(R.color.white))
                payButton.background.setColorFilter(resources.getColor(R.color.light_grey), PorterDuff.Mode.SRC_ATOP)
            }
            else -> {
                payButton.setTextColor(resources.getColor(R.color.white))
                payButton.background.setColorFilter(resources.getColor(R.color.light_grey), PorterDuff.Mode.SRC_ATOP)
            }
        }
        //For theme color
        if (color != null) {
            // This second filter replaces the one set by the style branch, so the theme color wins
            // for the background while the text color from the style stays; for example, style
            // "dark" with a color gives darker grey text on that color.
            payButton.background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result goes to the provider, which is what lets flows it launched from
        // this activity complete.
        paymentProvider.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Each of the four result callbacks hides the spinner first, because the base implementation
     * finishes the activity right after setting the result.
     */
    override fun onSuccess(paymentResponse: APIAuthorizePaymentRequest.PaymentResponse) {
        loadingSpinnerLayout.visibility = View.GONE
        super.onSuccess(paymentResponse)
    }

    override fun onConfirmPaymentSuccess() {
        loadingSpinnerLayout.visibility = View.GONE
        super.onConfirmPaymentSuccess()
    }

    override fun onError(errorFlags: StaticGenericCollection<Text>) {
        loadingSpinnerLayout.visibility = View.GONE
        super.onError(errorFlags)
    }

    override fun onCancelled() {
        loadingSpinnerLayout.visibility = View.GONE
        super.onCancelled()
    }

    companion object CardDetailsCompanion
}
