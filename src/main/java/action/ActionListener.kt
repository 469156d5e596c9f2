package action

import com.adyen.checkout.components.model.payments.response.Action

/**
 * A payment screen that takes the follow-up actions (redirect, 3-D Secure) the backend answers with.
 */
interface ActionListener {
    fun onAction(action: Action)
}
