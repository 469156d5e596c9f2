/*
 * Condition-free manager: notifyUpdate posts null to every live observer, since meetsCondition
 * always returns true. Being an UpdatingType that returns itself as its manager, it can be
 * recorded directly as a CacheObserver dependency.
 */
package cynelia.com.occasio.update_notifications;

import cynelia.com.occasio.scream.nodes.UpdatingType;

public final class UpdateManager extends BaseUpdateManager<UpdateManager, Observer, Void, Void> implements UpdatingType {

    public final void notifyUpdate() {
        postUpdate(null);
    }

    @Override
    public final UpdateManager getUpdateManager() {
        return this;
    }

    @Override
    protected final UpdateManager getThis() {
        return this;
    }

    @Override
    public final void add(Observer observer) {
        super.add(observer);
    }

    @Override
    protected final boolean meetsCondition(Void condition, Void unlockCode) {
        return true;
    }
}
