// Stand-in: the live-data updater, whose data-bundle server is not part of this project. It keeps the
// listeners the app registers; with no server there is no update to report to them.
package updates;

import cynelia.com.occasio.api.retrofit.requests.DataBundleResult;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class DataUpdater {
    public interface UpdateListener {
        void onUpdateFailure(DataBundleResult.Unsuccessful result);

        void onUpdateSuccess();
    }

    private static final DataUpdater INSTANCE = new DataUpdater();

    private final Set<UpdateListener> listeners = Collections.newSetFromMap(new WeakHashMap<>());

    public static DataUpdater getInstance() {
        return INSTANCE;
    }

    /** A listener is held weakly and kept once however often it is added. */
    public synchronized void addListener(UpdateListener listener, boolean notifyNow) {
        listeners.add(listener);
    }
}
