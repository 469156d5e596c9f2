package actions;

import cynelia.com.occasio.actions.ActionListener;
import cynelia.com.occasio.io.property.Property;
import cynelia.com.occasio.io.types.data.individual.Bool;
import cynelia.com.occasio.ui.presentation.interface_objects.Parent;

/**
 * Binds an action to the Bool property it was created with, so callers never pass the property
 * themselves.
 */
public abstract class BoolPropertyAction {
    private final Property<Bool> property;

    protected BoolPropertyAction(Property<Bool> property) {
        this.property = property;
    }

    /**
     * Performs action
     * 
     * @param listener The listener to the action, may be null.
     * @return null if non-observed action. Or the observed action.
     */
    public final ObservedAction perform(Parent viewObject, boolean preview, ActionListener listener) {
        // Always passes the property stored at construction to the subclass hook.
        return perform(property, viewObject, preview, listener);
    }

    protected abstract ObservedAction perform(Property<Bool> property, Parent viewObject, boolean preview, ActionListener listener);
}
