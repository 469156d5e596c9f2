package cynelia.com.occasio.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import cynelia.com.occasio.BaseOccasioApplication
import cynelia.com.occasio.R
import cynelia.com.occasio.actions.segue.SegueConnections
import screens.ScreenInstance
import java.util.UUID

/**
 * The navigation stack of one host (the main activity or a modal): storyboard interfaces pushed on
 * top of each other in the child fragment manager, the first one given in the arguments.
 */
class PushFragment : Fragment() {

    /** The screen on top, or null before the first one is shown. */
    val topScreen: ScreenInstance?
        get() = childFragmentManager.findFragmentById(R.id.push_container) as? ScreenInstance

    val modalFragment: ModalFragment?
        get() = parentFragment as? ModalFragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_push, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // After recreation the child fragment manager restores the stack itself.
        if (savedInstanceState != null) return
        val args = requireArguments()
        show(args.getInt(ARGUMENT_INITIAL_INTERFACE_ID), args.getParcelable(ARGUMENT_CONNECTIONS), false)
    }

    /** Shows the storyboard interface on top of the stack; back returns to the one below. */
    fun push(interfaceId: Int, connections: SegueConnections?) = show(interfaceId, connections, true)

    private fun show(interfaceId: Int, connections: SegueConnections?, stacked: Boolean) {
        val storyboardInterface = BaseOccasioApplication.storyboard.getStoryboardInterface(interfaceId)
        if (storyboardInterface == null) {
            BaseOccasioApplication.fatalError("PushFragment", "No storyboard interface $interfaceId")
            return
        }
        val screen = storyboardInterface.createScreen(UUID.randomUUID().toString(), null, connections)
        val transaction = childFragmentManager.beginTransaction().replace(R.id.push_container, screen.fragment)
        if (stacked) transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * Goes back one step: within the top screen, or by the top screen's own handling, or by popping
     * it. False when there is nothing to go back to.
     */
    fun canGoBack(): Boolean {
        val top = topScreen ?: return false
        if (top.canGoBack() || top.handleBackPressed()) return true
        if (childFragmentManager.backStackEntryCount == 0) return false
        top.popStack()
        childFragmentManager.popBackStackImmediate()
        return true
    }

    companion object {
        private const val ARGUMENT_INITIAL_INTERFACE_ID = "PUSH_FRAGMENT_ARGUMENT_INITIAL_INTERFACE_ID"
        private const val ARGUMENT_CONNECTIONS = "PUSH_FRAGMENT_ARGUMENT_CONNECTIONS"

        /** @param tag the tag the host adds it under, "PUSH_FRAGMENT_TAG<host id>" */
        @JvmStatic
        fun newInstance(tag: String, initialInterfaceId: Int, connections: SegueConnections?): PushFragment {
            val fragment = PushFragment()
            fragment.arguments = Bundle().apply {
                putInt(ARGUMENT_INITIAL_INTERFACE_ID, initialInterfaceId)
                putParcelable(ARGUMENT_CONNECTIONS, connections)
            }
            return fragment
        }
    }
}
