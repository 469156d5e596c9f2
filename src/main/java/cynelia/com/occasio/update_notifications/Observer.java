/*
 * Observer of the plain UpdateManager; each notification is deferred by this thread's
 * UpdateTracker while a computation runs, otherwise update() runs immediately.
 */
package cynelia.com.occasio.update_notifications;

public abstract class Observer extends BaseObserver<UpdateManager, Observer, Void, Void> {

    protected Observer() {}

    @Override
    protected final void update(Void nil) {
        if (!UpdateTracker.current().tryDefer(this)) {
            update();
        }
    }

    protected abstract void update();

    @Override
    protected final Observer getThis() {
        return this;
    }
}
