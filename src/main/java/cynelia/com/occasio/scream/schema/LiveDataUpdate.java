package cynelia.com.occasio.scream.schema;

import cynelia.com.occasio.io.types.data.individual.Bool;
import cynelia.com.occasio.io.types.data.individual.TStamp;
import cynelia.com.occasio.scream.nodes.UpdatingType;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.update_notifications.UpdateManager;

/**
 * The state of the live data refresh: when live data last arrived (null before any) and whether a
 * refresh is under way. Each read subscribes the reader to its changes.
 */
public final class LiveDataUpdate implements UpdatingType {
    private static final LiveDataUpdate INSTANCE = new LiveDataUpdate();

    private final UpdateManager updateManager = new UpdateManager();
    private TStamp latestLiveData;
    private boolean loading;

    private LiveDataUpdate() {
    }

    public static LiveDataUpdate getInstance() {
        return INSTANCE;
    }

    public TStamp getLatestLiveData(IUpdatables updatables) {
        updatables.add(this);
        return latestLiveData;
    }

    public Bool getIsLoading(IUpdatables updatables) {
        updatables.add(this);
        return new Bool(loading);
    }

    /**
     * A refresh has started.
     */
    public void startLoading() {
        loading = true;
        updateManager.notifyUpdate();
    }

    /**
     * The refresh is over: the time its live data arrived, or null when none did.
     */
    public void finishLoading(TStamp arrived) {
        loading = false;
        if (arrived != null) latestLiveData = arrived;
        updateManager.notifyUpdate();
    }

    @Override
    public UpdateManager getUpdateManager() {
        return updateManager;
    }
}
