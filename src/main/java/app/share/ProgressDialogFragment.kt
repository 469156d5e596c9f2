/*
 * Presents a progress dialog whose layout holds two bars, one determinate and one indeterminate,
 * and lets callers switch between them, set progress and react to a cancel. onCreateDialog
 * inflates the layout and keeps both bars, and until it has run the setters find null bars and do
 * nothing. The public methods reach the UI thread through the host activity, so they are dropped
 * while the fragment is not attached. Which bar shows first comes from the layout.
 */
package app.share

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment
import cynelia.com.occasio.R

class ProgressDialogFragment() : DialogFragment() {

    /**
     * Notified when the Cancel button is pressed, and the AlertDialog dismisses itself on that
     * press whether or not a listener is set.
     */
    interface CancelListener {
        fun onCancel()
    }

    /**
     * These references are captured in onCreateDialog and stay null before it runs.
     */
    private var determinateProgressBar:ProgressBar? = null
    private var indeterminateProgressBar:ProgressBar? = null
    private var cancelListener:CancelListener? = null

    private fun onNegativeClick(di: DialogInterface, i: Int) {
        cancelListener?.onCancel()
    }

    private fun showDeterminateOnUi() {
        determinateProgressBar?.visibility = View.VISIBLE
        indeterminateProgressBar?.visibility = View.GONE
    }

    private fun showIndeterminateOnUi() {
        determinateProgressBar?.visibility = View.GONE
        indeterminateProgressBar?.visibility = View.VISIBLE
    }

    private fun setProgressOnUi(progress:Int) {
        // The value is read against the bar's maximum as set by the layout.
        determinateProgressBar?.progress = progress
    }

    fun setCancelListener(listener:CancelListener?) {
        this.cancelListener = listener
    }

    fun showDeterminate() {
        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise, so these methods can be called from worker threads.
        activity?.runOnUiThread { showDeterminateOnUi() }
    }

    fun showIndeterminate() {
        activity?.runOnUiThread { showIndeterminateOnUi() }
    }

    fun setProgress(progress: Int) {
        activity?.runOnUiThread { setProgressOnUi(progress) }
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireActivity())
        val inflater: LayoutInflater = requireActivity().getLayoutInflater()
        // The view is inflated with a null root because the AlertDialog hosts it, not a parent
        // view group.
        val rootView = inflater.inflate(R.layout.progress_dialog, null)
        determinateProgressBar = rootView.findViewById(R.id.progress_dialog_determinate_progress_indicator)
        indeterminateProgressBar = rootView.findViewById(R.id.progress_dialog_indeterminate_progress_indicator)
        builder.setView(rootView).setNegativeButton(
            R.string.native_general_dialog_options_cancel
        ) { di, i -> this.onNegativeClick(di, i) }

        // Create the AlertDialog object and return it
        return builder.create()
    }

}
