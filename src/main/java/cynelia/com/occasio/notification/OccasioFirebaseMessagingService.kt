/*
 * Receives Firebase push messages and, for messages from the app's own sender, builds a
 * Notification, shows it when it has content, and logs any failure while doing so. Messages from
 * any other sender are reported to the logger as exceptions instead.
 */
package cynelia.com.occasio.notification

import cynelia.com.occasio.R
import cynelia.com.occasio.logging.Logger
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONException

class OccasioFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        // Only messages whose sender equals the default sender id string resource are parsed;
        // every other sender goes to the else branch.
        if (message.from == applicationContext.getString(R.string.gcm_defaultSenderId)) {
            try {
                // Building the Notification may throw any of the exceptions caught below; each is
                // logged and the message is dropped.
                val notification = Notification(message)
                if (notification.content() != null) {
                    notification.show()
                }
                Logger.leaveBreadcrumb("Firebase notification received")
            } catch (e: JSONException) {
                Logger.logException(e)
            } catch (e: NumberFormatException) {
                Logger.logDebugWithTag("FirebaseNotification", e.message)
            } catch (e: Notification.MalformedPayloadException) {
                Logger.logDebugWithTag("FirebaseNotification", e.message)
            } catch (e: Exception) {
                Logger.logDebugWithTag("FirebaseNotification", e.message)
            }
        } else {
            // Reporting is wrapped so that even a failure inside the logger never escapes
            // onMessageReceived.
            try {
                Logger.logException(Exception(message.toString()))
            } catch (t: Throwable) { //No-thing!
            }
        }
    }

    companion object
}
