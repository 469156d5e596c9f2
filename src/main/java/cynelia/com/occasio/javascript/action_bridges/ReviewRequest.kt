/*
 * Script bridge that asks the user to review the app, no more often than a stored timestamp
 * allows. When the time has come, it shows a three-button dialog. A private listener maps each
 * button to a new next-ask time in shared preferences. Proceed and never both wait a year, with
 * proceed also starting the review flow; later waits a week.
 */
package cynelia.com.occasio.javascript.action_bridges

import android.util.Log

import cynelia.com.occasio.BaseOccasioApplication
import cynelia.com.occasio.R
import cynelia.com.occasio.javascript.JavaScriptBridge
import cynelia.com.occasio.javascript.JavaScriptEnvironment
import cynelia.com.occasio.javascript.JavaScriptValue
import cynelia.com.occasio.ui.dialog.DialogAction
import cynelia.com.occasio.ui.dialog.DialogEvent
import cynelia.com.occasio.ui.dialog.DialogListeners
import cynelia.com.occasio.ui.dialog.DialogManager
import cynelia.com.occasio.ui.dialog.ReviewFactory

import java.util.concurrent.TimeUnit

class ReviewRequest : JavaScriptBridge() {

    companion object {
        private const val TAG = "ReviewRequest"
        /**
         * Stores the earliest time, in epoch milliseconds, at which the dialog may appear again.
         */
        private const val PREFERENCE_FLOAT_NEXT_ASK = "PREFERENCE_FLOAT_NEXT_ASK"
        const val TYPE = "review_request"
    }

    override fun performAction(input: JavaScriptValue): JavaScriptValue? {
        // An unset preference reads as -1, which is always earlier than now, so the first call
        // shows the dialog.
        if (BaseOccasioApplication.sharedPreferences.getLong(PREFERENCE_FLOAT_NEXT_ASK, -1) <= System.currentTimeMillis()) {
            val context = BaseOccasioApplication.context
            val title = context.getString(R.string.native_misc_reviewRequestDialog_title, context.getString(R.string.app_name))
            val message = context.getString(R.string.native_misc_reviewRequestDialog_message)
            val proceed = context.getString(R.string.native_misc_reviewRequestDialog_options_proceed)
            val later = context.getString(R.string.native_misc_reviewRequestDialog_options_later)
            val never = context.getString(R.string.native_misc_reviewRequestDialog_options_never)
            Log.v(TAG, "title: $title, message: $message")
            // The dialog is shown on the current script event's host context, not the application
            // context used above for the strings.
            DialogManager.showDialog(
                    JavaScriptEnvironment.getInstance().eventContext.host.context,
                    ReviewRequest.DialogListener(),
                    title,
                    message,
                    DialogAction(proceed,),
                    DialogAction(later),
                    DialogAction(never)
            )
        }
        // Scripts get no result either way; the outcome is recorded only through the listener.
        return null
    }

    private class DialogListener : DialogListeners.Listener() {
        override fun onEvent(dialogEvent: DialogEvent) {
            super.onEvent(dialogEvent)
            Log.v(TAG, "event: ${dialogEvent.button}")
            // Any other button event leaves the stored time untouched, so the dialog can appear
            // again on the next call.
            when (dialogEvent.button) {
                DialogEvent.Button.OK -> reviewNow(dialogEvent.reviewFactory)
                DialogEvent.Button.NEUTRAL -> maybeLater()
                DialogEvent.Button.CANCEL -> doNotAskAgain()
                else -> {}
            }
        }

        private fun reviewNow(reviewFactory: ReviewFactory) {
            // The next-ask time is stored before the review flow starts, so the user is not
            // prompted again even if that flow fails.
            askAgainInAYear()
            reviewFactory.requestReview()
        }

        /**
         * Postpones by 7 days, that is 604,800,000 ms after now.
         */
        private fun maybeLater() {
            BaseOccasioApplication.sharedPreferences.edit()
                    .putLong(
                            PREFERENCE_FLOAT_NEXT_ASK,
                            System.currentTimeMillis() + TimeUnit.DAYS.toMillis(7)
                    ).apply()
        }

        /**
         * Treated the same as reviewing: the next ask moves 365 days ahead.
         */
        private fun doNotAskAgain() {
            askAgainInAYear()
        }

        /**
         * 365 days is 31,536,000,000 ms added to the current time.
         */
        private fun askAgainInAYear() {
            BaseOccasioApplication.sharedPreferences.edit()
                    .putLong(
                            PREFERENCE_FLOAT_NEXT_ASK,
                            System.currentTimeMillis() + TimeUnit.DAYS.toMillis(365)
                    ).apply()
        }
    }
}
