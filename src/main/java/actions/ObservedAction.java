/*
 * Base for actions that keep watching their Bool property after they start. The constructor wraps
 * an applier that, each time it is applied, calls onTriggered when Property.isTrueOrAbsent reports
 * false and shouldFire agrees. Subclasses use notifyListener to report completion to the optional
 * listener.
 */
package actions;

import cynelia.com.occasio.actions.ActionListener;
import cynelia.com.occasio.actions.segue.SegueConnections;
import cynelia.com.occasio.io.property.AbstractApplier;
import cynelia.com.occasio.io.property.ApplierContainer;
import cynelia.com.occasio.io.property.Property;
import cynelia.com.occasio.io.types.data.individual.Bool;
import cynelia.com.occasio.ui.presentation.interface_objects.Parent;
import cynelia.com.occasio.update_notifications.IUpdatables;

public abstract class ObservedAction {
    private final ActionListener listener;
    private final AbstractApplier.Holder holder;

    public ObservedAction(final Property<Bool> property,
                          ActionListener listener) {
        this.listener = listener;

        AbstractApplier applier = new AbstractApplier() {
            @Override
            public void apply(ApplierContainer container, IUpdatables updatables) {
                // The property check runs first, so shouldFire is only consulted when
                // isTrueOrAbsent returns false, because of short-circuit evaluation.
                if (!Property.isTrueOrAbsent(property, updatables) && shouldFire()) {
                    onTriggered();
                }
            }
        };
        this.holder = new AbstractApplier.Holder(applier);
    }

    /**
     * A null listener is allowed; the notification is then dropped.
     */
    protected void notifyListener(Parent viewObject, final SegueConnections segueConnections) {
        if (listener != null)
            listener.onActionPerformed(viewObject, segueConnections);
    }

    /**
     * Checked each time the applier runs; the action is only triggered when this returns true.
     */
    protected abstract boolean shouldFire();

    public abstract void onTriggered();
}
