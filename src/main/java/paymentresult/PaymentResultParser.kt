package paymentresult

import android.app.Activity
import android.content.Intent

/**
 * Reads the drop-in's activity result (request DROP_IN_REQUEST_CODE): RESULT_OK with the
 * "payment_result" extra is a status, RESULT_CANCELED with "error_reason" a failed challenge, and
 * without it a cancel. Any other result is not the drop-in's, and gives null.
 */
object PaymentResultParser {
    const val DROP_IN_REQUEST_CODE = 529

    @JvmStatic
    fun parse(requestCode: Int, resultCode: Int, data: Intent?): PaymentResult? {
        if (requestCode != DROP_IN_REQUEST_CODE) return null
        return when (resultCode) {
            Activity.RESULT_OK -> data?.getStringExtra("payment_result")?.let { PaymentResult.Status(it) }
            Activity.RESULT_CANCELED -> data?.getStringExtra("error_reason")?.let { PaymentResult.Challenge(it) } ?: PaymentResult.Cancelled
            else -> null
        }
    }
}
