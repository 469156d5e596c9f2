/*
 * Checks ProgressDialogFragment as a ProgressListener drives it. Progress reports switch the
 * dialog to its determinate bar and set a percentage, and the negative button reaches the cancel
 * listener. The fragment is shown in a Robolectric activity, and the main looper is idled before
 * each check so that posted work has run.
 */
package app.share

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import cynelia.com.occasio.R
import cynelia.com.occasio.ui.PlainDelegateActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProgressDialogTest {
    @Test
    fun downloadProgressDrivesTheDialogAndCancelReachesItsListener() {
        val activity = Robolectric.buildActivity(PlainDelegateActivity::class.java).setup().get()
        val dialogFragment = ProgressDialogFragment()
        var cancelled = false
        dialogFragment.setCancelListener(object : ProgressDialogFragment.CancelListener {
            override fun onCancel() { cancelled = true }
        })
        dialogFragment.show(activity.supportFragmentManager, "progress_dialog")
        // Until the show transaction runs, the fragment's dialog is null and its views cannot be
        // looked up.
        activity.supportFragmentManager.executePendingTransactions()
        val dialog = dialogFragment.dialog as AlertDialog
        val determinate = dialog.findViewById<ProgressBar>(R.id.progress_dialog_determinate_progress_indicator)!!
        val indeterminate = dialog.findViewById<ProgressBar>(R.id.progress_dialog_indeterminate_progress_indicator)!!

        val listener = ProgressListener(dialogFragment)
        // A first report of 0 of 2048 and then 512 of 2048. 512 / 2048 is 25 percent, and a known
        // length shows the determinate bar in place of the indeterminate one.
        listener.onProgress(0, 2048, false)
        listener.onProgress(512, 2048, false)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, determinate.visibility)
        assertEquals(View.GONE, indeterminate.visibility)
        assertEquals(25, determinate.progress)

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(cancelled)
    }
}
