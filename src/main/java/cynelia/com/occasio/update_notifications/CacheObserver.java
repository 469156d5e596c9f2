/*
 * Keeps a lazily computed value and recomputes it when any updatable it depended on signals a
 * change. updateCache records its dependencies into a fresh UpdatablesSet, then the observer drops
 * every old subscription and subscribes to exactly those. cacheChangedUpdate runs only when the
 * new value differs from the held one.
 */
package cynelia.com.occasio.update_notifications;

import cynelia.com.occasio.scream.nodes.UpdatingType;

public abstract class CacheObserver<Cache> extends Observer {

    private CacheHolder<Cache> cacheHolder;

    // Listens only to the given updatables from now on
    private void listenToUpdatables(IUpdatables updatables) {
        // Detaching from all managers first means dependencies that were not read this time stop
        // triggering updates.
        removeFromAllUpdateManagers();
        for (UpdatingType updatable : updatables) {
            updatable.getUpdateManager().add(this);
        }
    }

    protected abstract boolean cacheEquals(Cache a, Cache b);

    private boolean nullableCacheEquals(Cache a, Cache b) {
        // Two nulls count as equal and one null as different, so cacheEquals is never called with
        // null.
        return a == null && b == null || a != null && b != null && cacheEquals(a, b);
    }

    protected abstract Cache updateCache(IUpdatables updatables);

    public final Cache getCache() {
        // The holder separates "never computed" from a computed value that is null.
        if (cacheHolder == null) {
            UpdatablesSet updatables = new UpdatablesSet();
            cacheHolder = new CacheHolder<>(updateCache(updatables));
            listenToUpdatables(updatables);
        }
        return cacheHolder.value;
    }

    protected abstract void cacheChangedUpdate();

    @Override
    public final void update() {
        UpdatablesSet updatables = new UpdatablesSet();
        Cache newCacheValue = updateCache(updatables);
        listenToUpdatables(updatables);
        // Before any getCache the old value is taken as null, so a null result fires nothing and
        // the holder stays unset.
        if (!nullableCacheEquals(cacheHolder != null ? cacheHolder.value : null, newCacheValue)) {
            cacheHolder = new CacheHolder<>(newCacheValue);
            cacheChangedUpdate();
        }
    }

    private static class CacheHolder<Cache> {
        private final Cache value;

        private CacheHolder(Cache value) {
            this.value = value;
        }
    }
}
