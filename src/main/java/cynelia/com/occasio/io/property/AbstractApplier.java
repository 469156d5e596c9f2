/*
 * Lets a composite applier register child appliers into an ApplierContainer while recording, in an
 * IUpdatables, the types it depends on. Holder runs the applier on construction and runs it again
 * on each update.
 */
package cynelia.com.occasio.io.property;

import cynelia.com.occasio.scream.nodes.UpdatingType;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.update_notifications.Observer;
import cynelia.com.occasio.update_notifications.UpdatablesSet;

import w1.Clearable;

public interface AbstractApplier {
    void apply(ApplierContainer container, IUpdatables updatables);

    class Holder extends Observer implements Clearable {
        private final AbstractApplier applier;
        private final ApplierContainer container = new ApplierContainer();

        public Holder(AbstractApplier applier) {
            this.applier = applier;
            update();
        }

        @Override
        public void clear() {
            removeFromAllUpdateManagers();
            container.clearAll();
        }

        @Override
        public void update() {
            // Clearing first unregisters this holder and clears every child applier from the
            // previous run, so a re-run does not leave duplicates behind.
            clear();
            UpdatablesSet updatables = new UpdatablesSet();
            applier.apply(container, updatables);
            // The holder joins the update manager of each type recorded during this run, so its
            // registrations reflect only what this run read.
            for (UpdatingType type : updatables) {
                type.getUpdateManager().add(this);
            }
        }
    }
}
