/*
 * Builds a vertical list of payment method views from fragment arguments and turns payment
 * activity results into named events on the enclosing container. newInstance packs the order,
 * styles, color and font into arguments. onCreateView reads them back, looks up the configured
 * methods, creates the shared paymentMethodListener and adds one view per method, handing each
 * view that listener. onActivityResult feeds results into the same listener, and every listener
 * callback ends in performActionOnFrameLayoutContainer, which forwards an event name, and optional
 * params or an ActionListener, to the container's PaymentControlProperties. onCreateView must run
 * before any result arrives, because the listener is only assigned there.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.controls.payment_control

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import cynelia.com.occasio.BaseOccasioApplication
import cynelia.com.occasio.actions.ActionListener
import cynelia.com.occasio.api.retrofit.requests.APIAuthorizePaymentRequest
import cynelia.com.occasio.databinding.PaymentControlFragmentViewBinding
import cynelia.com.occasio.io.types.Type
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.io.types.data.individual.font.Font
import cynelia.com.occasio.payments.data.order.OrderInformation
import cynelia.com.occasio.payments.data.user.UserDetail
import cynelia.com.occasio.payments.methods.PaymentMethodListener
import cynelia.com.occasio.scream.schema.collections.StaticGenericCollection
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.FrameLayout
import cynelia.com.occasio.update_notifications.DefaultUpdatables

import paymentmethods.PaymentMethodViewFactory
import paymentresult.PaymentResult
import paymentresult.PaymentResultParser

class PaymentControlFragment : Fragment()
{
    /**
     * Only valid between onCreateView and onDestroyView; outside that window _binding is null and
     * the !! throws.
     */
    private val binding get() = _binding!!
    private var _binding: PaymentControlFragmentViewBinding? = null

    /**
     * Reading this in onActivityResult before onCreateView has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var paymentMethodListener: PaymentMethodListener

    companion object
    {
        // The keys written here must match the ones onCreateView reads exactly; a null font is
        // stored as a null parcelable and read back as null.
        @JvmStatic
        fun newInstance(
            orderInformation: OrderInformation,
            paymentControlButtonStyle: String,
            paymentControlButtonBackgroundStyle: String,
            color: Int,
            font: Font?
        ): PaymentControlFragment
        {
            val fragment = PaymentControlFragment()
            val args = Bundle()
            args.putParcelable("order_information", orderInformation)
            args.putString("paymentControlButtonStyle", paymentControlButtonStyle)
            args.putString("paymentControlButtonBackgroundStyle", paymentControlButtonBackgroundStyle)
            args.putInt("color", color)
            args.putParcelable("paymentFont", font)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Two separate dispatches run in sequence: the parser's result, then the request-code check,
     * so one call can trigger the listener twice when both apply.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        // A null from the parser skips this block, leaving only the request-code branch below.
        PaymentResultParser.parse(requestCode, resultCode, data)?.let()
        { result ->
            when (result)
            {
                is PaymentResult.Status ->
                {
                    // Only the exact status "Authorised" counts as success; any other status
                    // without the "error: " prefix becomes the generic failure flag.
                    if (result.value == "Authorised")
                    {
                        paymentMethodListener.onConfirmPaymentSuccess()
                    }
                    else if (result.value.startsWith("error: "))
                    {
                        // Error flags follow the "error: " prefix, separated by '|'
                        val errors =
                            result.value.substring(result.value.indexOf(":") + 1).trim().split("|")
                                .map { Text(it) }
                        // For example "error: a|b" gives " a|b" after the first colon, "a|b" after
                        // trim, and two flags Text("a") and Text("b").
                        paymentMethodListener.onError(StaticGenericCollection(errors))
                    }
                    else
                    {
                        // Uses the same default flag that the listener's onError substitutes when
                        // it is given null.
                        paymentMethodListener.onError(
                            StaticGenericCollection(
                                *arrayOf(
                                    Text("payment_provider_authorization")
                                )
                            )
                        )
                    }
                }

                is PaymentResult.Challenge ->
                {
                    // Only this exact message is treated as a cancel; any other challenge message
                    // is reported as an error with null flags, which onError replaces with the
                    // default flag.
                    if (result.value == "Challenge canceled.")
                    {
                        paymentMethodListener.onCancelled()
                    }
                    else
                    {
                        paymentMethodListener.onError(null)
                    }
                }

                is PaymentResult.Cancelled ->
                {
                    paymentMethodListener.onCancelled()
                }
            }
        }

        // Result of a payment activity: 81 success, 82 failure, 83 cancelled
        if (requestCode == PaymentMethodViewFactory.REQUEST_CODE)
        {
            // Under the request code, a null intent counts as cancellation whatever the result
            // code is; with non-null data, codes other than the three below raise no callback.
            if (data != null)
            {
                when (resultCode)
                {
                    81 ->
                    {
                        // When a serialized response is present it is cast to PaymentResponse so
                        // its token reaches onSuccess; without it the plain success event is
                        // raised.
                        if (data.getSerializableExtra("payment_response") != null)
                        {
                            val response = data.getSerializableExtra("payment_response")
                            paymentMethodListener.onSuccess(response as APIAuthorizePaymentRequest.PaymentResponse)
                        }
                        else
                        {
                            paymentMethodListener.onConfirmPaymentSuccess()
                        }
                    }

                    82 ->
                    {
                        // If no error flags are attached this passes null, and onError falls back
                        // to the default flag.
                        paymentMethodListener.onError(data.getParcelableExtra("error_flags"))
                    }

                    83 ->
                    {
                        paymentMethodListener.onCancelled()
                    }
                }
            }
            else
            {
                paymentMethodListener.onCancelled()
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View
    {
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        _binding = PaymentControlFragmentViewBinding.inflate(inflater, container, false)

        arguments.let()
        {
            val orderInformation = it?.get("order_information") as OrderInformation
            val paymentControlButtonStyle = it?.get("paymentControlButtonStyle") as String
            val paymentControlButtonBackgroundStyle =
                it?.get("paymentControlButtonBackgroundStyle") as String
            val color = it?.get("color") as Int
            val paymentFont = it?.get("paymentFont") as Font?

            val paymentProviders = BaseOccasioApplication.getInstance().paymentProviderConfiguration
            // Each map entry pairs a view factory (key) with the value passed as the last
            // createView argument.
            val paymentMethods =
                paymentProviders.getPaymentMethods(orderInformation.paymentProviders)
            // The listener captures the container passed to onCreateView; every event goes to it,
            // so it must be a FrameLayout whose properties are PaymentControlProperties.
            paymentMethodListener = object : PaymentMethodListener
            {
                override fun onError(errors: StaticGenericCollection<Text>?)
                {
                    // Failures always carry a "Flags" param: the given errors, or a single default
                    // flag when errors is null.
                    val params = mapOf(
                        "Flags" to if (errors != null) errors else StaticGenericCollection(
                            *arrayOf(
                                Text("payment_provider_authorization")
                            )
                        )
                    )
                    performActionOnFrameLayoutContainer(
                        container, "payment_failure", params
                    )
                }

                // With a response, its token and collection reference go out as Text params;
                // without one, the same event is raised with no params.
                override fun onSuccess(paymentResponse: APIAuthorizePaymentRequest.PaymentResponse?)
                {
                    if (paymentResponse != null)
                    {
                        val params = mapOf(
                            "Token" to Text(paymentResponse.token),
                            "CollectionReference" to Text(paymentResponse.collectionReference)
                        )
                        performActionOnFrameLayoutContainer(
                            container, "payment_success", params
                        )
                    }
                    else
                    {
                        performActionOnFrameLayoutContainer(
                            container, "payment_success"
                        )
                    }
                }

                override fun onConfirmPaymentSuccess()
                {
                    performActionOnFrameLayoutContainer(
                        container, "payment_success"
                    )
                }

                // Cancellation raises no container event.
                override fun onCancelled()
                {
                }

                // Does nothing when user details are already stored; otherwise it asks the
                // container for them through "pending_user_details".
                override fun getUserDetails(paymentResponseIntentView: View)
                {
                    if (UserDetail.getInstance().userJson == null)
                    {
                        // Once the user details are provided, store them and retry the click
                        val actionListener = ActionListener { _, _ ->
                            val properties =
                                (container as FrameLayout<PaymentControlProperties>).properties as PaymentControlProperties
                            // The listener reads the email and name from the container's
                            // properties at the moment it fires, not when it is created.
                            val emailAddress = properties.userEmailAddress.getOptionalValue(DefaultUpdatables.INSTANCE)
                            val fullName = properties.userFullName.getOptionalValue(DefaultUpdatables.INSTANCE)
                            // If either value is missing, nothing is stored and the click is not
                            // replayed.
                            if (emailAddress != null && fullName != null)
                            {
                                UserDetail.getInstance().setUserData(
                                    emailAddress.value,
                                    fullName.value
                                )
                                // Replaying the click reruns the payment view's action now that
                                // the user details are stored.
                                paymentResponseIntentView.performClick()
                            }
                        }
                        performActionOnFrameLayoutContainer(
                            container, "pending_user_details", actionListener
                        )
                    }
                }
            }

            // The lazy message block throws PaymentMethodsException itself, so that exception, not
            // IllegalStateException, propagates when no methods are configured.
            check(!paymentMethods.isEmpty())
            {
                throw PaymentMethodsException("Payment methods is empty")
            }

            // Views are added to the root layout in the map's iteration order.
            for (entry in paymentMethods)
            {
                // The fragment itself is passed as the host, and the typeface is resolved only
                // when a font was supplied, otherwise null.
                binding.rootLinearLayout.addView(
                    entry.key.createView(
                        requireContext(),
                        this,
                        orderInformation,
                        paymentControlButtonStyle,
                        paymentControlButtonBackgroundStyle,
                        paymentMethodListener,
                        color,
                        paymentFont?.resolveTypeface(),
                        entry.value
                    )
                )
            }
        }

        return binding.root
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
        // Dropping the binding releases the destroyed view hierarchy; binding must not be used
        // again until the next onCreateView.
        _binding = null
    }

    /**
     * The three overloads differ only in their extra argument; each casts the container and
     * asserts that its properties are non-null before forwarding.
     */
    fun performActionOnFrameLayoutContainer(container: ViewGroup?, event: String)
    {
        (container as FrameLayout<PaymentControlProperties>).let()
        {
            (it.properties!! as PaymentControlProperties).performAction(it, event)
        }
    }

    fun performActionOnFrameLayoutContainer(
        container: ViewGroup?, event: String, params: Map<String, Type.Any<*>>
    )
    {
        (container as FrameLayout<PaymentControlProperties>).let()
        {
            (it.properties!! as PaymentControlProperties).performAction(it, event, params)
        }
    }

    fun performActionOnFrameLayoutContainer(
        container: ViewGroup?, event: String, actionListener: ActionListener
    )
    {
        (container as FrameLayout<PaymentControlProperties>).let()
        {
            (it.properties!! as PaymentControlProperties).performAction(
                it, event, actionListener
            )
        }
    }

    /**
     * Signals that no payment methods are configured for the order's providers.
     */
    private class PaymentMethodsException(reason: String) : RuntimeException(reason)
}
