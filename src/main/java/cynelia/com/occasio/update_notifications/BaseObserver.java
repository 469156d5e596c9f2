package cynelia.com.occasio.update_notifications;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Observes an object
 *
 * @param <UpdateManager> class of the update manager to listen to
 * @param <Observer> own class
 * @param <UpdateObject> class of the object passed during an update
 * @param <Conditional> condition class
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class BaseObserver<
        UpdateManager extends BaseUpdateManager<UpdateManager, Observer, UpdateObject, Conditional>,
        Observer extends BaseObserver<UpdateManager, Observer, UpdateObject, Conditional>,
        UpdateObject,
        Conditional> {

    private static final String TAG = "Observer";

    /**
     * Array of weak references to all the update managers which this observer listens to
     */
    @SuppressWarnings("FieldHasSetterButNoGetter")
    private final List<WeakReference<UpdateManager>> mWeakUpdateManagers = new ArrayList<>();

    /**
     * Appends an update manager that this observer listens to
     *
     * @param updateManager which to listen to
     */
    public void appendUpdateManagers(UpdateManager updateManager) {
        // Held weakly so that listening does not keep a manager alive; adding the same manager
        // twice stores two references.
        mWeakUpdateManagers.add(new WeakReference<>(updateManager));
    }

    /**
     * Activates an update for this observer
     *
     * @param updateObject to be used when updating
     */
    public void postUpdate(@SuppressWarnings("SameParameterValue") UpdateObject updateObject) {
        // Delivered at once; any deferral is up to the subclass's update.
        update(updateObject);
    }

    /**
     * Removes this observer from all update managers to which it is attached
     */
    public void removeFromAllUpdateManagers() {
        // Removes itself from all update managers
        for (WeakReference<UpdateManager> referenceUpdateManager : mWeakUpdateManagers) {
            UpdateManager updateManager = referenceUpdateManager.get();
            // Managers that were already collected are skipped. getThis supplies the concrete type
            // that the manager's map is keyed by.
            if (updateManager != null) {
                updateManager.remove(getThis());
            }
        }
        // Clear the weak references
        mWeakUpdateManagers.clear();
    }

    /**
     * Method called upon an update
     *
     * @param updateObject object which caused the update
     */
    protected abstract void update(UpdateObject updateObject);

    /**
     * Returns this object typed as the concrete observer class
     *
     * @return this object
     */
    protected abstract Observer getThis();
}
