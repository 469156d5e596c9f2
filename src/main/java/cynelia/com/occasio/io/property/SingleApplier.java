/*
 * Applies a single property value. ObservingApplier reads the property, passes the value to the
 * applier, and registers with the update manager of each type the read recorded.
 */
package cynelia.com.occasio.io.property;

import cynelia.com.occasio.scream.nodes.UpdatingType;
import cynelia.com.occasio.update_notifications.Observer;
import cynelia.com.occasio.update_notifications.UpdatablesSet;

import w1.Clearable;

public interface SingleApplier<T> {
    void apply(T value);

    class ObservingApplier<T> extends Observer implements Clearable {
        private final SingleApplier<T> applier;
        private final AnyProperty<T> property;

        protected ObservingApplier(SingleApplier<T> applier, AnyProperty<T> property) {
            this.property = property;
            this.applier = applier;
            update();
        }

        @Override
        public void clear() {
            removeFromAllUpdateManagers();
        }

        @Override
        protected final void update() {
            // Unregistering first means that on each run the applier joins only the managers of
            // the types that run recorded.
            clear();
            UpdatablesSet updatables = new UpdatablesSet();
            // The value may be null when the property is absent, and the applier receives it
            // unchanged.
            applier.apply(property.getOptionalValue(updatables));
            for (UpdatingType type : updatables) {
                type.getUpdateManager().add(this);
            }
        }
    }
}
