package actions;

import cynelia.com.occasio.actions.ActionListener;
import cynelia.com.occasio.io.property.Property;
import cynelia.com.occasio.io.types.data.individual.Bool;
import cynelia.com.occasio.ui.presentation.interface_objects.Parent;

/**
 * Base for actions that take effect at once and are never observed afterwards.
 */
public abstract class VoidPropertyAction extends BoolPropertyAction {
    protected VoidPropertyAction(Property<Bool> property) {
        super(property);
    }

    /**
     * Always just applies the change and then notifies the listener without segue connections.
     */
    @Override
    protected final ObservedAction perform(Property<Bool> property, Parent viewObject, boolean preview, ActionListener listener) {
        // The change is applied before the listener hears of it, so the listener sees the new
        // state.
        applyChange(property, viewObject, preview, listener);
        if (listener != null)
            listener.onActionPerformed(viewObject, null);
        return null; // never a observed action is returned.
    }

    protected abstract void applyChange(Property<Bool> property, Parent viewObject, boolean preview, ActionListener listener);
}
