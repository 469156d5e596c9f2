/*
 * Fixes BaseUpdateManager's self type so detailed managers pair with DetailedObserver; subclasses
 * still supply meetsCondition.
 */
package cynelia.com.occasio.update_notifications;

@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class DetailedUpdateManager<UpdateObject, Condition> extends BaseUpdateManager<DetailedUpdateManager<UpdateObject, Condition>, DetailedObserver<UpdateObject, Condition>, UpdateObject, Condition> {

    @Override
    protected final DetailedUpdateManager<UpdateObject, Condition> getThis() {
        return this;
    }
}
