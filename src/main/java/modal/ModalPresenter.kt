package modal

import android.os.Bundle
import cynelia.com.occasio.actions.ActionListener
import cynelia.com.occasio.actions.segue.SegueConnections
import cynelia.com.occasio.ui.ModalFragment
import cynelia.com.occasio.ui.presentation.interface_objects.Parent

/**
 * The stack of modals shown over the main activity. Each modal has an id; its host is the modal
 * below it, or the main activity (id 0). When a modal closes, its host gets the fragment result
 * "modalFragmentResult-<host id>" holding the closed modal's id, and hands it to deliverResult.
 */
object ModalPresenter {
    private class Modal(val id: Int, val hostId: Int) {
        var fragment: ModalFragment? = null
    }

    private val modals = ArrayList<Modal>()
    private val listeners = HashMap<Int, ActionListener>()
    private var lastId = 0

    val isModalPresented: Boolean
        get() = modals.isNotEmpty()

    /** Shows the storyboard interface in a new modal on top of the others. */
    fun present(parent: Parent, interfaceId: Int, connections: SegueConnections) {
        val modal = Modal(++lastId, modals.lastOrNull()?.id ?: 0)
        modals.add(modal)
        ModalFragment.newInstance(modal.id, interfaceId, connections)
            .show(parent.mainActivity.supportFragmentManager, "MODAL_FRAGMENT_TAG${modal.id}")
    }

    fun attachFragment(fragment: ModalFragment, id: Int) {
        modals.firstOrNull { it.id == id }?.fragment = fragment
    }

    /** The listener is told, through the modal's host, once the modal with this id has closed. */
    fun dismiss(listener: ActionListener, id: Int) {
        listeners[id] = listener
    }

    /** Closes the modal on top. */
    fun pop() {
        val top = modals.removeLastOrNull() ?: return
        val fragment = top.fragment ?: return
        val manager = fragment.parentFragmentManager
        fragment.dismissAllowingStateLoss()
        manager.setFragmentResult("modalFragmentResult-${top.hostId}", Bundle().apply { putInt("modalFragmentId", top.id) })
    }

    fun requestDismissal() = pop()

    fun deliverResult(parent: Parent, modalFragmentId: Int, connections: SegueConnections?) {
        listeners.remove(modalFragmentId)?.onActionPerformed(parent, connections)
    }

    fun clearModal() {
        modals.clear()
        listeners.clear()
    }
}
