package cynelia.com.occasio.update_notifications;

/**
 * Base class for observers of {@code DetailedUpdateManager}s
 *
 * @param <UpdateObject> corresponds to the type of {@code DetailedUpdateManager#postUpdate}
 * @param <Conditional> corresponds to the actual conditionals in the {@code DetailedUpdateManager#meetsCondition}
 */
@SuppressWarnings("unused")
public abstract class DetailedObserver<UpdateObject, Conditional> extends BaseObserver<DetailedUpdateManager<UpdateObject, Conditional>, DetailedObserver<UpdateObject, Conditional>, UpdateObject, Conditional> {
    /**
     * Final, so managers always store and remove this exact instance as the observer.
     */
    @Override
    protected final DetailedObserver<UpdateObject, Conditional> getThis() {
        return this;
    }
}
