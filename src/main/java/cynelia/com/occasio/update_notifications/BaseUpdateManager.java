package cynelia.com.occasio.update_notifications;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The observer pattern defines a one-to-many dependency between objects so that when one object changes
 * state, all its dependents are notified and updated automatically.
 * <p>
 * The object that is being observed is the "Publisher", which publishes the update to all the observers
 *
 * @param <UpdateManager> class of this update manager
 * @param <Observer> class of the observer
 * @param <Condition> class specifying the conditions of the update
 */
public abstract class BaseUpdateManager<
        UpdateManager extends BaseUpdateManager<UpdateManager, Observer, Conditions, Condition>,
        Observer extends BaseObserver<UpdateManager, Observer, Conditions, Condition>,
        Conditions,
        Condition> {

    /**
     * Weak Hashmap of all the Observables.
     * <p>
     * The weakHashMap is beneficial as when the collector has cleared the list of observers
     * so we don't need to integrate a more complex pattern.
     * <p>
     * Map of the observers and the conditions for which to serve an update
     */
    private final WeakHashMap<Observer, Condition> mObservers = new WeakHashMap<>();

    protected BaseUpdateManager() {}

    /**
     * Adds a callback on an update
     *
     * @param observer watching for update
     */
    protected void add(Observer observer) {
        // Registers with a null condition; whether a null condition passes is decided by
        // meetsCondition.
        add(observer, null);
    }

    protected Collection<Condition> getConditions() {
        // Live view of the map's values; it changes as observers are added, removed or collected.
        return mObservers.values();
    }

    protected abstract UpdateManager getThis();

    /**
     * Calls the callback method on all the listening objects
     */
    @SuppressWarnings("WeakerAccess")
    protected void postUpdate(Conditions conditions) {
        // Publishes itself to the observers
        // Copy map to allow new observers to be added at this point.
        for (Map.Entry<Observer, Condition> pair : new ArrayList<>(mObservers.entrySet())) {
            // Entries are copied first, so a key collected after the copy yields null here and is
            // skipped.
            Observer observer = pair.getKey();
            if (observer != null && meetsCondition(pair.getValue(), conditions)) {
                observer.postUpdate(conditions);
            }
        }
    }

    /**
     * Removes an observer from this update manager
     *
     * @param observer to remove
     */
    @SuppressWarnings("unused")
    public <S extends Observer> void remove(S observer) {
        mObservers.remove(observer);
    }

    /**
     * @param observer observer to add to the publishers list
     * @param condition condition checked by {@link #meetsCondition} before each update
     */
    @SuppressWarnings("WeakerAccess")
    protected void add(Observer observer, Condition condition) {
        if (observer == null) {
            // Null observers are rejected before anything is stored, so the map never holds a null
            // key.
            throw new RuntimeException();
        }
        // Adding an observer again replaces its condition and records this manager a second time
        // in the observer.
        mObservers.put(observer, condition);
        // Lets the observer detach itself later through removeFromAllUpdateManagers.
        observer.appendUpdateManagers(getThis());
    }

    protected abstract boolean meetsCondition(Condition condition, Conditions conditions);
}
