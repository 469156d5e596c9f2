/*
 * Tests push notifications received by OccasioFirebaseMessagingService and notifications scheduled
 * from script. push builds a messaging intent, and the test checks what lands in the shadow
 * NotificationManager (tray). The notification bridge schedules alarms in the shadow AlarmManager;
 * tests list them, check them with the script function notification(name), and fire them by
 * handing an alarm's saved intent to ScheduledNotificationPublisher.
 */
package cynelia.com.occasio.notification

import android.app.AlarmManager
import android.content.Intent
import com.pelvirel.pelvirel.util.ApplicationContextProvider
import cynelia.com.occasio.R
import cynelia.com.occasio.io.types.data.individual.Bool
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.scream.functions.DefinedFunctionArguments
import cynelia.com.occasio.scream.functions.interfaces.ScreamFunctionFactory
import cynelia.com.occasio.update_notifications.UpdatablesSet
import cynelia.com.occasio.variables_scope.VariableScope
import cynelia.com.occasio.javascript.JavaScriptEnvironment
import cynelia.com.occasio.javascript.JavaScriptValue
import cynelia.com.occasio.javascript.JavaScriptValueFactory
import cynelia.com.occasio.notification.schedule.ScheduledNotificationPublisher
import cynelia.com.occasio.ui.MainActivity
import cynelia.com.occasio.ui.notification.NotificationMessageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val tray = shadowOf(app.getSystemService(android.app.NotificationManager::class.java))
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))

    @Before
    fun start() {
        // The provider is set up so that ApplicationContextProvider has a context for the services
        // and the publisher.
        Robolectric.setupContentProvider(ApplicationContextProvider::class.java)
    }

    private fun push(vararg extras: Pair<String, String>) {
        val intent = Intent("com.google.firebase.MESSAGING_EVENT")
        // Each pair becomes a string extra, which the service reads as the message's data.
        extras.forEach { intent.putExtra(it.first, it.second) }
        Robolectric.buildService(OccasioFirebaseMessagingService::class.java, intent).create().startCommand(0, 1)
    }

    private fun script(source: String): JavaScriptValue {
        val environment = JavaScriptEnvironment.getInstance()
        // The source is wrapped in parentheses so an object literal parses as an expression rather
        // than a block.
        return JavaScriptValueFactory.create(environment.getJSContext().evaluateString(environment.getScope(), "($source)", "test", 1, null))
    }

    /** The script function notification(name). */
    private fun scheduled(name: String) = ScreamFunctionFactory.getFunction("notification", false)
        .execute(DefinedFunctionArguments(Text(name)), VariableScope(), UpdatablesSet())

    /** The notification bridge, called from script by its type as Occasio.bridge does. */
    private fun bridge(properties: String) = script("performNativeAction('notification', $properties)")

    /**
     * The names of the scheduled notifications, in the order the bridge lists them.
     */
    private fun listed() = bridge("{action: 'list'}").asArray().map { it.getProperty("name").asString() }

    @Test
    fun pushMessageIsShownAndOpensItsMessageScreen() {
        // from must equal gcm_defaultSenderId. id 7 becomes the tray id, and action is JSON whose
        // type message carries HTML content.
        push("from" to app.getString(R.string.gcm_defaultSenderId), "id" to "7", "title" to "Parade", "body" to "Starts at noon",
            "action" to """{"type": "message", "content": "<p>Main street</p>"}""")

        val shown = tray.getNotification(7)
        assertEquals("Parade", shown.extras.getString(android.app.Notification.EXTRA_TITLE))
        assertEquals("Starts at noon", shown.extras.getString(android.app.Notification.EXTRA_TEXT))
        // Tapping opens MainActivity, which carries the parcelled Notification with the same id.
        val tapped = shadowOf(shown.contentIntent).savedIntent
        assertEquals("cynelia.com.occasio.ui.MainActivity", tapped.component!!.className)
        assertEquals(7, tapped.getParcelableExtra<Notification>(NotificationIntentKeys.NOTIFICATION)!!.id)

        // tapped while the app is not running
        val main = Robolectric.buildActivity(MainActivity::class.java, tapped).setup().get()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals("cynelia.com.occasio.ui.notification.NotificationMessageActivity", opened.component!!.className)
        val message = opened.getParcelableExtra<Notification>(NotificationMessageActivity.notificationMessageTypeExtra)!!
        assertEquals("<p>Main street</p>", (message.action as Action.Message).content)
    }

    @Test
    fun pushIsDroppedFromAnotherSenderWithoutIdOrWithoutText() {
        // Each of these pushes is dropped: one from another sender, one without an id, one without
        // text.
        push("from" to "/topics/news", "id" to "1", "title" to "Other")
        push("from" to app.getString(R.string.gcm_defaultSenderId), "title" to "No id")
        push("from" to app.getString(R.string.gcm_defaultSenderId), "id" to "2")
        assertEquals(0, tray.allNotifications.size)
    }

    @Test
    fun scriptNotificationIsScheduledListedFiredAndDeleted() {
        // fireDate is given in milliseconds, and the alarm's trigger time equals that number.
        bridge("{action: 'show', notification: {name: 'show', title: 'Show time', body: 'Doors open', fireDate: new Date(4102444800000)}}")
        bridge("{action: 'show', notification: {name: 'later', title: 'Later', fireDate: new Date(4102448400000)}}")
        // scheduling a name again replaces its alarm
        bridge("{action: 'show', notification: {name: 'later', title: 'Later', fireDate: new Date(4102452000000)}}")
        assertEquals(setOf("show", "later"), listed().toSet())
        // Only the first and third times remain, because the third call replaced the second's
        // alarm for 'later'.
        assertEquals(setOf(4102444800000L, 4102452000000L), alarms.scheduledAlarms.map { it.triggerAtTime }.toSet())

        assertEquals(true, (scheduled("show") as Bool).value)

        val alarm = alarms.scheduledAlarms.single { it.triggerAtTime == 4102444800000L }
        // Firing the alarm's saved intent shows the notification and removes 'show' from the list.
        ScheduledNotificationPublisher().onReceive(app, shadowOf(alarm.operation).savedIntent)
        assertEquals("Show time", tray.allNotifications.single().extras.getString(android.app.Notification.EXTRA_TITLE))
        assertEquals(listOf("later"), listed())
        assertNull(scheduled("show"))

        bridge("{action: 'delete', name: 'later'}")
        assertEquals(emptyList<String>(), listed())
        // Deleting 'later' takes the alarm count from two to one.
        assertEquals(1, alarms.scheduledAlarms.size)
    }

    @Test
    fun deletedNotificationIsNotFiredByItsLateAlarm() {
        bridge("{action: 'show', notification: {name: 'gone', title: 'Gone', fireDate: new Date(4102444800000)}}")
        val alarm = alarms.scheduledAlarms.single()
        bridge("{action: 'delete', name: 'gone'}")
        // Firing the deleted notification's alarm shows nothing.
        ScheduledNotificationPublisher().onReceive(app, shadowOf(alarm.operation).savedIntent)
        assertTrue(tray.allNotifications.isEmpty())
        // delete without a name gives null.
        assertNull(bridge("{action: 'delete'}").asJavaScriptValue())
    }
}
