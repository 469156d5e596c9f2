/*
 * A dialog fragment that shows one modal and holds its own PushFragment navigation stack, keyed by
 * a modal id taken from its arguments. newInstance packs the modal id, the initial interface id
 * and the segue connections into the arguments. onCreateView registers the fragment with
 * ModalPresenter and listens for results keyed by the modal id. On a fresh creation, onViewCreated
 * places a PushFragment in the modal container. Back presses in the dialog go through tryDismiss,
 * which asks the presenter to dismiss only when the push stack cannot go back.
 */
package cynelia.com.occasio.ui

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResultListener
import cynelia.com.occasio.R
import cynelia.com.occasio.actions.segue.SegueConnections
import cynelia.com.occasio.storyboard.StoryboardInterface
import cynelia.com.occasio.ui.interface_fragment.InterfaceFragment
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.utils.LazyLoader
import modal.ModalPresenter
import tracing.Trace
import tracing.TraceType
import tracing.Tracer

class ModalFragment : DialogFragment(), Parent {

    private var screenTrace: Trace? = null
    private var dismissalPending: Boolean = false
    private var modalDismissalHandled: Boolean = false

    /**
     * Always true.
     */
    val isDismissible: Boolean
        get() = true

    val modalFragmentId: Int
        get() = modalManagerId.get()

    /**
     * Read from the arguments through a LazyLoader. It is -1 when there is no arguments bundle,
     * and 0 (the Bundle default) when the bundle lacks the key.
     */
    private val modalManagerId = object : LazyLoader<Int>() {
        override fun getInstanceOf(): Int {
            return arguments?.getInt(MODAL_FRAGMENT_EXTRA_MODAL_FRAGMENT_ID) ?: -1
        }
    }

    override fun getPushFragment(): PushFragment? {
        // Searches the child fragment manager with the same tag that onViewCreated uses, for
        // example "PUSH_FRAGMENT_TAG3" for modal id 3.
        return childFragmentManager.findFragmentByTag("PUSH_FRAGMENT_TAG$modalFragmentId") as? PushFragment
    }

    override fun getMainActivity(): MainActivity {
        return requireActivity() as MainActivity
    }

    override fun getInterfaceFragment(): InterfaceFragment? {
        return null
    }

    override fun getModalFragment(): ModalFragment {
        return this
    }

    override fun getStoryboardInterface(): StoryboardInterface? {
        return null
    }

    /**
     * Always returns true. Dismissal is requested at most once, because modalDismissalHandled is
     * never reset here. While the push fragment can go back, no dismissal is requested.
     */
    fun tryDismiss(): Boolean {
        val pFragment = getPushFragment()
        if (!(pFragment != null && pFragment.canGoBack()) && !modalDismissalHandled) {
            ModalPresenter.requestDismissal()
            modalDismissalHandled = true
        }

        return true
    }

    /**
     * Only stored here; other code sets and reads it.
     */
    fun isDismissalPending(): Boolean {
        return dismissalPending
    }

    fun setDismissalPending(dismissalPending: Boolean) {
        this.dismissalPending = dismissalPending
    }

    /** Back on the modal goes back in its stack, or closes it through the presenter. */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        object : Dialog(requireContext(), theme) {
            // Outside taps also do not cancel the dialog, so back through tryDismiss is the only
            // built-in way for the user to close it.
            @Deprecated("Dialog's own back handling")
            override fun onBackPressed() {
                tryDismiss()
            }
        }.apply { setCanceledOnTouchOutside(false) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The trace name carries the target interface id, for example "ModalFragment-7". Without
        // arguments it becomes "ModalFragment-null".
        screenTrace = Tracer.startTrace(TraceType.FRAGMENT, "ModalFragment-${arguments?.getInt(MODAL_ACTIVITY_EXTRA_TARGET_STORYBOARD_INTERFACE_ID)}")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registers with the presenter before the view exists, so results and dismissals can find
        // this fragment by id.
        ModalPresenter.attachFragment(this, modalFragmentId)

        setFragmentResultListener("modalFragmentResult-$modalFragmentId") { requestKey, data ->
            ModalPresenter.deliverResult(this@ModalFragment, data.getInt("modalFragmentId"), null)
        }

        // Not attached to the container; the fragment manager attaches the returned view.
        val v = inflater.inflate(R.layout.fragment_modal, container, false)

        return v
    }

    override fun onResume() {
        super.onResume()
        screenTrace?.end()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // When state is being restored, no new push fragment is added here.
        if (savedInstanceState != null)
            return


        val initialInterfaceId = arguments?.getInt(MODAL_ACTIVITY_EXTRA_TARGET_STORYBOARD_INTERFACE_ID) ?: -1
        val connections = arguments?.getParcelable<SegueConnections>(MODAL_ACTIVITY_EXTRA_CONNECTIONS)

        // The same tag is passed to the PushFragment and used for the transaction, so
        // getPushFragment can find it.
        val pushFragment = PushFragment.newInstance(
            "PUSH_FRAGMENT_TAG$modalFragmentId", initialInterfaceId, connections
        )

        // commit is asynchronous, so getPushFragment can return null until the transaction runs.
        childFragmentManager
            .beginTransaction()
            .replace(R.id.modal_container, pushFragment, "PUSH_FRAGMENT_TAG$modalFragmentId")
            .commit()
    }

    companion object {
        private const val MODAL_FRAGMENT_EXTRA_MODAL_FRAGMENT_ID = "MODAL_FRAGMENT_EXTRA_MODAL_FRAGMENT_ID"
        private const val MODAL_ACTIVITY_EXTRA_TARGET_STORYBOARD_INTERFACE_ID = "MODAL_ACTIVITY_EXTRA_TARGET_STORYBOARD_INTERFACE_ID"
        private const val MODAL_ACTIVITY_EXTRA_CONNECTIONS = "MODAL_ACTIVITY_EXTRA_CONNECTIONS"

        @JvmStatic
        fun newInstance(
            modalManagerId: Int,
            nextInterfaceId: Int,
            segueConnections: SegueConnections
        ): ModalFragment {
            // The connections are stored as a Parcelable so that onViewCreated can read them back
            // from the arguments.
            val fragment = ModalFragment()
            val args = Bundle()
            args.putInt(MODAL_FRAGMENT_EXTRA_MODAL_FRAGMENT_ID, modalManagerId)
            args.putInt(MODAL_ACTIVITY_EXTRA_TARGET_STORYBOARD_INTERFACE_ID, nextInterfaceId)
            args.putParcelable(MODAL_ACTIVITY_EXTRA_CONNECTIONS, segueConnections)
            fragment.arguments = args
            return fragment
        }
    }


}
