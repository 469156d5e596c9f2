/*
 * Exercises the app's reporting end to end against the server that ApiStandIn starts once for the
 * class. It covers beacon pings and their notifications, location reports limited to a configured
 * region, live-data fetching and its offline failure, the device-status loop, time ticks and
 * coarse location filtering. Two application subclasses rewrite the app JSON to add a reporting
 * region or switch on live data. A shadow replaces the fused location client so that a test can
 * hand in a fix itself. Each test points the API base URL at the server first, then polls the
 * server's state with await.
 */
package cynelia.com.occasio.utils

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.util.SparseArray
import beacon.scanner.BeaconScanner
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks
import cynelia.com.app.AppOccasioApplication
import cynelia.com.occasio.api.ApiConfig
import cynelia.com.occasio.api.ApiStandIn
import cynelia.com.occasio.api.ApiStandIn.await
import cynelia.com.occasio.api.ApiStandIn.call
import cynelia.com.occasio.api.ApiStandIn.installation
import cynelia.com.occasio.api.retrofit.requests.DataBundleResult
import cynelia.com.occasio.api.retrofit.requests.region.APIBeaconPing
import cynelia.com.occasio.io.types.data.individual.Bool
import cynelia.com.occasio.io.types.data.individual.TStamp
import cynelia.com.occasio.notification.Notification
import cynelia.com.occasio.region.beacon.manager.Beacon
import cynelia.com.occasio.scream.nodes.NodeParser
import cynelia.com.occasio.scream.schema.LiveDataUpdate
import cynelia.com.occasio.ui.MainActivity
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.interface_objects.beacon_listener.BeaconListenerConstructor
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition
import cynelia.com.occasio.ui.notification.NotificationMessageActivity
import cynelia.com.occasio.update_notifications.DetailedObserver
import cynelia.com.occasio.variables_scope.VariableScope
import cynelia.com.occasio.update_notifications.Observer
import cynelia.com.occasio.update_notifications.UpdatablesSet
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.Calendar
import java.util.TimeZone
import updates.DataUpdater

/** The app with a location-reporting region of 500 m around 51.5, -0.12. */
class RegionApp : AppOccasioApplication() {
    /**
     * Adds a circle of radius 500 m around 51.5, -0.12 to the properties of the base JSON. The
     * point 51.5005, -0.1201 used later lies about 56 m from the centre (55.6 m north, 6.9 m
     * west). The point 48.85, 2.35 lies hundreds of kilometres away.
     */
    override fun getOccasioJson(): String = JSONObject(super.getOccasioJson()).apply {
        getJSONObject("properties").put("location_reporting_regions",
            JSONObject("""{"regions": [{"type": "circle", "radius": 500, "latitude": 51.5, "longitude": -0.12}]}"""))
    }.toString()
}

/** The app with live-data updates on. */
class LiveDataApp : AppOccasioApplication() {
    /**
     * Sets update_live_data in the same properties object of the base JSON.
     */
    override fun getOccasioJson(): String = JSONObject(super.getOccasioJson()).apply {
        getJSONObject("properties").put("update_live_data", true)
    }.toString()
}

/** Play services' fused location client, which Robolectric lacks: it keeps the callback of the latest request. */
@Implements(LocationServices::class)
class ShadowFusedLocation {
    companion object {
        /**
         * Callback of the most recent requestLocationUpdates. It is cleared only when that same
         * callback is removed, so removing an older one leaves a newer one in place.
         */
        var callback: LocationCallback? = null

        /**
         * Returns a dynamic proxy instead of a real client. requestLocationUpdates keeps its
         * second argument as the callback, and every other method only gets a result.
         */
        @JvmStatic @Implementation
        fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient =
            Proxy.newProxyInstance(javaClass.classLoader, arrayOf(FusedLocationProviderClient::class.java)) { _, method, args ->
                when (method.name) {
                    "requestLocationUpdates" -> callback = args[1] as LocationCallback
                    "removeLocationUpdates" -> if (args[0] === callback) callback = null
                }
                // Every call, matched above or not, answers with a Task that has already succeeded
                // with a null result.
                Tasks.forResult<Void>(null)
            } as FusedLocationProviderClient
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = RegionApp::class)
class ReportsTest {
    companion object {
        /**
         * One server serves the whole class and is stopped after its last test.
         */
        @BeforeClass @JvmStatic fun startServer() = ApiStandIn.start()
        @AfterClass @JvmStatic fun stopServer() = ApiStandIn.stop()
    }

    /**
     * The main looper's shadow, used to run queued work and to advance its clock.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    @Before
    fun pointAtStandIn() {
        // Robolectric gives each test fresh preferences, so the base URL is written again before
        // every test. commit makes it visible before the test body runs.
        ApiConfig.preferences().edit().putString(ApiConfig.BASE_URL_PREFERENCE, ApiStandIn.url).commit()
    }

    /**
     * Polls until installation_token is present in the API preferences.
     */
    private fun token() = await { ApiConfig.preferences().getString("installation_token", null) }

    /**
     * Number of device statuses the server holds for this installation.
     */
    private fun statuses() = installation(token()).getJSONArray("device_statuses").length()

    @Test
    fun beaconSeenByAListenerIsPingedOnceOnEntryFiringTheRegionsNotificationsAndOnExit() {
        // Creates a notification on the server tied to beacon "AB-12" and keeps its id, which the
        // tray lookup below uses.
        val notification = call("_stub/notifications", "content" to "Welcome to the pool", "beacon" to "AB-12").getInt("id")
        val app = RuntimeEnvironment.getApplication()
        // A beacon_listener object for an iBeacon with uuid "ab-12". The notification and the ping
        // assertion below use the upper-case "AB-12".
        val definition = ViewObjectDefinition(JSONObject("""{"id":3,"type":"beacon_listener","properties":{"beacon":{"type":"ibeacon","uuid":"ab-12"}}}"""))
        // Built with an empty variable scope and view context, then attached under a parent given
        // as a lambda that returns the application.
        BeaconListenerConstructor().init(definition, VariableScope(), ViewContext(SparseArray())).init(Parent { app }, null)
        val scanner = BeaconScanner.getInstance()
        // The first sighting is the entry.
        scanner.report(Beacon("ab-12", 1, 2))
        // seen again while in range: no second entry
        scanner.report(Beacon("ab-12", 1, 2))
        val tray = shadowOf(app.getSystemService(android.app.NotificationManager::class.java))
        // Polls until the tray holds a notification under the id the server gave.
        val shown = await { tray.getNotification(notification) }
        assertEquals("Welcome to the pool", shown.extras.getString(android.app.Notification.EXTRA_TEXT))

        // Loss is reported with RSSI -60, which the exit record must carry as max_rssi.
        scanner.reportLost(Beacon("ab-12", 1, 2), -60)
        // Waits until ping "1" has exited_at, so the exit has reached the server.
        val pings = await { call("_stub/state").getJSONObject("beacon_pings").takeIf { it.optJSONObject("1")?.has("exited_at") == true } }
        // Two sightings gave one ping, so the repeat while in range started no second entry.
        assertEquals(1, pings.length())
        val ping = pings.getJSONObject("1")
        assertEquals("AB-12", ping.getJSONObject("beacon").getString("uuid"))
        assertEquals("1", ping.getJSONObject("beacon").getString("major"))
        assertEquals("-60", ping.getJSONObject("exit").getString("max_rssi"))
    }

    @Test
    fun locationIsReportedOnlyInsideTheStylesRegion() {
        // The activity is started and its queued work run before the location links arrive.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        looper.idle()
        // Paris first, then a point about 56 m from the region's centre, each delivered as an
        // occasio link that overrides the location.
        for (place in listOf("48.85,2.35", "51.5005,-0.1201")) {
            controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("occasio://open/location?override=$place")))
        }
        // Waits for the first report, then sleeps so that any wrongly sent second report would
        // have time to arrive before counting.
        await { installation(token()).getJSONArray("location_reports").takeIf { it.length() > 0 } }
        Thread.sleep(300)
        val reports = installation(token()).getJSONArray("location_reports")
        // Only the fix inside the region was reported.
        assertEquals(1, reports.length())
        assertEquals("51.5005", reports.getJSONObject(0).getString("latitude"))
        // LocationReporter keeps what it last sent.
        assertTrue(LocationReporter.getInstance().latestReported != null)
    }

    @Test
    @Config(application = LiveDataApp::class)
    fun liveDataIsFetchedWhenAScreenStartsLoadingUntilItLands() {
        // Evaluates a script function with no arguments by name. The given set collects the
        // updatables the value depends on, so observers can be attached to them.
        fun function(name: String, updatables: UpdatablesSet = UpdatablesSet()) =
            NodeParser.parse(JSONObject("""{"node":"function","name":"$name","args":[]}""")).construct().value(VariableScope(), updatables)
        val loading = mutableListOf<Boolean>()
        // Each notification reads liveDataLoading afresh, so the list records every change of the
        // loading flag.
        val observer = object : Observer() { override fun update() { loading += (function("liveDataLoading") as Bool).value } }
        val updatables = UpdatablesSet()
        // No screen has started, so there is no update time yet. This call also fills updatables
        // with what liveDataUpdated depends on.
        assertNull(function("liveDataUpdated", updatables))
        // The observer is attached to every update manager behind liveDataUpdated.
        updatables.forEach { it.updateManager.add(observer) }
        val before = System.currentTimeMillis()
        // Starting a screen starts the fetch.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val updated = await { function("liveDataUpdated") as TStamp? }
        // Exactly two notifications: loading went on, then off once the data landed.
        assertEquals(listOf(true, false), loading)
        // The update time was taken during this test.
        assertTrue(updated.millis in before..System.currentTimeMillis())
        // The server saw one live-data request from this installation.
        assertEquals(1, installation(token()).getJSONArray("live_data").length())
        observer.removeFromAllUpdateManagers()
    }

    @Test
    @Config(application = LiveDataApp::class)
    fun liveDataFailingOfflineIsToldButNotToBeReported() {
        ApiConfig.preferences().edit().putString(ApiConfig.BASE_URL_PREFERENCE, "http://127.0.0.1:9/").commit() // nothing listens
        // With no active network as well, the failed connection counts as being offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        var failure: DataBundleResult.Unsuccessful? = null
        val listener = object : DataUpdater.UpdateListener {
            override fun onUpdateFailure(result: DataBundleResult.Unsuccessful) { failure = result }
            override fun onUpdateSuccess() {}
        }
        DataUpdater.getInstance().addListener(listener, false)
        // A failure while offline must not be marked as one to report.
        assertFalse(await { failure }.shouldReport())
        // The loading flag must be cleared after the failure.
        assertFalse(LiveDataUpdate.getInstance().getIsLoading(UpdatablesSet()).value)
    }

    @Test
    // Its own sandbox, so the location services start anew with the shadow.
    @Config(shadows = [ShadowFusedLocation::class], instrumentedPackages = ["com.google.android.gms.location"])
    fun locationFixIsReportedAfterTheLocationRequestChainWithNoMapShown() {
        // what the fused client checks first: the manifest's Play services version
        GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(RuntimeEnvironment.getApplication())
        // get() gives the activity itself, so permission results can be delivered to it directly.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        looper.idle()
        // No location updates are requested before the permission answers arrive.
        assertNull(ShadowFusedLocation.callback)
        // the script's location request (103), then the background request (102) that it leads on to
        val permissions = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        // The permissions are granted in the shadow application too, so later permission checks
        // agree with the result delivered below.
        shadowOf(activity.application).grantPermissions(*permissions)
        activity.onRequestPermissionsResult(103, permissions, IntArray(permissions.size) { PackageManager.PERMISSION_GRANTED })
        // Answering request 103 must make the activity go on to request the background permission
        // under code 102.
        assertEquals(102, shadowOf(activity).lastRequestedPermission.requestCode)
        // Background location is denied, yet the callback used below must still have been
        // registered.
        activity.onRequestPermissionsResult(102, arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        // A fix about 56 m from the region's centre with 5 m accuracy.
        val fix = android.location.Location("fused").apply { latitude = 51.5005; longitude = -0.1201; accuracy = 5f; time = 1_800_000_000_000 }
        // Delivered straight into the registered callback; the !! fails the test if none was
        // registered.
        ShadowFusedLocation.callback!!.onLocationResult(LocationResult.create(listOf(fix)))
        val reports = await { installation(token()).getJSONArray("location_reports").takeIf { it.length() > 0 } }
        assertEquals("51.5005", reports.getJSONObject(0).getString("latitude"))
    }

    @Test
    fun deviceStatusIsSentAtStartAndEveryTwoMinutesWhileAnActivityLives() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The first status is sent when the activity starts.
        await { statuses().takeIf { it == 1 } }
        // A second screen opened and closed neither sends again nor stops the loop.
        Robolectric.buildActivity(NotificationMessageActivity::class.java, Intent().putExtra(NotificationMessageActivity.notificationMessageTypeExtra,
            Notification(JSONObject("""{"id": 3, "action": {"type": "message", "content": "<p>Hi</p>"}}""")))).setup().pause().stop().destroy()
        // Each two minutes of looper time must add exactly one status, bringing the count to 2, 3,
        // then 4.
        for (sent in 2..4) {
            looper.idleFor(Duration.ofMinutes(2))
            await { statuses().takeIf { it == sent } }
        }

        // Destroying the last activity must end the loop.
        main.pause().stop().destroy()
        // Two more intervals pass, and the sleep lets any request already on its way land, yet the
        // count must stay at 4.
        looper.idleFor(Duration.ofMinutes(4))
        Thread.sleep(300)
        assertEquals(4, statuses())
    }

    @Test
    // Instrumented, so that the manager reads the looper's clock.
    @Config(instrumentedPackages = ["cynelia.com.occasio.utils"])
    fun timeUpdatesArePostedAtEachIntervalBoundary() {
        val ticks = mutableListOf<Long>()
        // Managers hold observers weakly: the test keeps its own.
        val observer = object : DetailedObserver<Long, TimeUpdateManager.IntervalCondition>() {
            override fun update(time: Long) { ticks += time }
        }
        // The observer asks for a tick every 60 000 ms.
        TimeUpdateManager.getInstance().add(observer, TimeUpdateManager.IntervalCondition(60_000))
        // Three minutes of looper time must give exactly three ticks.
        looper.idleFor(Duration.ofMinutes(3))
        assertEquals(3, ticks.size)
        // Each tick falls on a whole minute of the looper clock, and consecutive ticks are exactly
        // 60 000 ms apart.
        assertTrue(ticks.all { it % 60_000 == 0L })
        assertEquals(listOf(60_000L, 60_000L), ticks.zipWithNext { a, b -> b - a })
        observer.removeFromAllUpdateManagers()
    }

    @Test
    @Config(instrumentedPackages = ["cynelia.com.occasio.utils"])
    fun coarseConditionHoldsBackFixesTooSoonOrTooNear() {
        val seen = mutableListOf<Double>()
        val observer = object : DetailedObserver<Location, LocationManager.Condition>() {
            override fun update(location: Location) { seen += location.latitude }
        }
        val manager = LocationManager.getInstance()
        // CoarseCondition holds back a fix that comes too soon after, or lies too near, the last
        // fix passed on.
        manager.add(observer, LocationManager.Condition.CoarseCondition())
        fun fix(latitude: Double) = manager.postUpdate(Location(0, latitude, -0.12, null))
        looper.idleFor(Duration.ofMinutes(1)) // the looper's clock starts near 0
        // The first fix is passed on.
        fix(51.5)
        // About 1.1 km from the first fix, so only time holds it back.
        fix(51.51) // within 10 s
        // 11 s later, past the time limit.
        looper.idleFor(Duration.ofSeconds(11))
        // 0.00002° of latitude is about 2.2 m from 51.5, the last fix passed on, so distance holds
        // it back.
        fix(51.50002) // within 5 m
        // About 1.1 km away and more than 10 s after the last fix passed on, so it is passed on.
        fix(51.51)
        assertEquals(listOf(51.5, 51.51), seen)
        observer.removeFromAllUpdateManagers()
    }
}
