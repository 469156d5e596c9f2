package cynelia.com.occasio.scream.nodes;

import cynelia.com.occasio.update_notifications.UpdateManager;

/**
 * A source of values that can change; readers subscribe to its {@link UpdateManager}.
 */
public interface UpdatingType {
    UpdateManager getUpdateManager();
}
