/*
 * Asks for an in-app Play review, and falls back to the app's store listing when the review
 * request fails. requestReview gets the review info asynchronously and launches the flow over the
 * held activity. openPlayStore tries the market URI first, then the web listing if no app handles
 * it.
 */
package cynelia.com.occasio.ui.dialog

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import app.metadata.AppMetadata
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory

const val MARKET_DETAILS = "market://details?id="

class ReviewFactory(private val activity: Activity) {

    fun requestReview() {
        val manager = ReviewManagerFactory.create(AppMetadata.applicationContext)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val reviewInfo: ReviewInfo = task.result
                manager.launchReviewFlow(activity, reviewInfo)
            } else {
                openPlayStore()
            }
        }
    }

    private fun openPlayStore() {
        val context = AppMetadata.applicationContext
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(MARKET_DETAILS + context.packageName)
        )
        // The intent is started from the application context, so Android requires NEW_TASK;
        // NO_HISTORY keeps the store screen out of the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.packageName)
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}
