package cynelia.com.occasio.update_notifications;

import java.util.Set;

/**
 * Update manager which notifies observers whose condition string is in the updated set
 */
public final class StringUpdateManager extends DetailedUpdateManager<
        Set<String>, // Models updated
        String> { // Models refresh target

    private static StringUpdateManager instance;

    //Allow for this to be a singleton
    public synchronized static StringUpdateManager getInstance() {
        // Created lazily under the class lock.
        if (instance == null) {
            instance = new StringUpdateManager();
        }
        return instance;
    }

    @Override
    public boolean meetsCondition(String condition, Set<String> setOfModels) {
        // A null model set, or an observer added without a model, never matches, so such observers
        // receive no updates.
        return setOfModels != null && condition != null && setOfModels.contains(condition);
    }

    @Override
    public void add(DetailedObserver<Set<String>, String> observer, String model) {
        super.add(observer, model);
    }

    @Override
    public void postUpdate(Set<String> models) {
        super.postUpdate(models);
    }
}
