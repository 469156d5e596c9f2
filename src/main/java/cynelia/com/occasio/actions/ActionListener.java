package cynelia.com.occasio.actions;

import cynelia.com.occasio.actions.segue.SegueConnections;
import cynelia.com.occasio.ui.presentation.interface_objects.Parent;

/**
 * Told when an action has been performed, with the host it ran on.
 */
public interface ActionListener {
    void onActionPerformed(Parent parent, SegueConnections connections);
}
