package cynelia.com.occasio.scream.nodes

import cynelia.com.occasio.update_notifications.UpdateManager

/**
 * A source of values that can change; readers subscribe to its [UpdateManager].
 */
interface UpdatingType {
    val updateManager: UpdateManager
}
