/*
 * Caches one computed value per variable scope and keeps it current by observing what the
 * computation depended on. value() subscribes the caller to this cache's update manager and
 * recomputes only on the first call or for a new scope. The computation records its dependencies
 * into a fresh UpdatablesSet, and the observer is moved onto their update managers. When one of
 * them fires, the observer recomputes in the last scope and passes the notice on only when the
 * result differs.
 */
package cynelia.com.occasio.scream.nodes;

import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.update_notifications.Observer;
import cynelia.com.occasio.update_notifications.UpdatablesSet;
import cynelia.com.occasio.update_notifications.UpdateManager;
import cynelia.com.occasio.variables_scope.VariableScope;

public final class UpdatableValueCache<T> {

    public T value(VariableScope variableScope, IUpdatables updatables) {

        // Added on every call, whether cached or not, so each caller hears of later changes.
        updatables.add(updateManager);

        // Scopes are compared by identity. The wrapper lets a cached null still count as computed.
        if(wrapper == null || lastVariableScope != variableScope) {
            lastVariableScope = variableScope;

            UpdatablesSet updatablesSet = new UpdatablesSet();
            T value = implementation.evaluate(lastVariableScope, updatablesSet);

            wrapper = new Wrapper<T>(value);

            // Dropping the old subscriptions first keeps the observer tied only to the latest
            // dependencies.
            observer.removeFromAllUpdateManagers();

            for(UpdatingType updatable : updatablesSet) {
                updatable.getUpdateManager().add(observer);
            }
        }

        return wrapper.getValue();
    }

    public UpdatableValueCache(Implementation<T> implementation) {
        this.implementation = implementation;
    }

    private final Implementation<T> implementation;
    private final UpdateManager updateManager = new UpdateManager();

    // Re-evaluates when a dependency changes and notifies listeners only if the value changed
    private final Observer observer = new Observer() {
        @Override
        public void update() {
            UpdatablesSet updatablesSet = new UpdatablesSet();
            T value = implementation.evaluate(lastVariableScope, updatablesSet);

            boolean fire = false;
            // This is a reference comparison: an equal but newly created object still counts as a
            // change and fires.
            if(wrapper.value != value) {
                fire = true;
                wrapper = new Wrapper<T>(value);
            }

            removeFromAllUpdateManagers();

            for(UpdatingType updatable : updatablesSet) {
                updatable.getUpdateManager().add(this);
            }

            if(fire) {
                updateManager.notifyUpdate();
            }
        }
    };

    private VariableScope lastVariableScope = null;
    private Wrapper<T> wrapper = null;

    public interface Implementation<T> {
        public T evaluate(VariableScope variableScope, IUpdatables updatables);
    }

    private final static class Wrapper<T> {

        private final T value;

        private T getValue() {
            return value;
        }

        private Wrapper(T value) {
            this.value = value;
        }
    }
}
