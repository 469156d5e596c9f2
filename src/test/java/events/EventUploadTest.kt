/*
 * Checks that events written to the on-disk queue are uploaded by EventFlusher to the events
 * endpoint of the server that ApiStandIn starts. Uploads go in batches of at most 100 and the
 * files are deleted afterwards, while a failed upload leaves them on disk. Before each test the
 * app's meta-data is pointed at that server and the number of batches already received is noted,
 * so batches() counts only this test's uploads. After each test the flusher is shut down and the
 * server's drop count is set back to zero.
 */
package events

import app.eventbus.EventBus
import app.iterators.EventFlusher
import app.mapevent.MapCreatedEvent
import app.mapevent.MapInfoEvent
import com.pelvirel.pelvirel.util.ApplicationContextProvider
import cynelia.com.occasio.api.ApiStandIn
import cynelia.com.occasio.api.ApiStandIn.await
import cynelia.com.occasio.api.ApiStandIn.call
import java.io.File
import java.util.UUID
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EventUploadTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = ApiStandIn.start()
        @AfterClass @JvmStatic fun stopServer() = ApiStandIn.stop()
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so the flusher is built only when first used, after start has set the events URL.
     */
    private val flusher by lazy { EventFlusher() }
    /**
     * Where the queued event files are kept, inside the app's cache directory.
     */
    private val eventDirectory get() = File(app.cacheDir, "com.pelvirel.eventlayr/events")
    /**
     * Batches the server already held when the test began.
     */
    private var seen = 0

    private object Tapped : EventType<PropertyList>("test.button.tapped")

    @Before
    fun start() {
        Robolectric.setupContentProvider(ApplicationContextProvider::class.java)
        /**
         * Puts the events URL into the application's meta-data, aimed at the server's v3/events
         * path.
         */
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData
            .putString("com.pelvirel.EVENTS_URL", ApiStandIn.url + "v3/events")
        seen = call("_stub/state").getJSONArray("event_batches").length()
    }

    @After
    fun stop() {
        flusher.shutdown()
        // Sets the number of upload requests the server will drop back to zero.
        call("_stub/drop", "count" to "0")
    }

    /** The batches the sink has taken since the test began, once there are count of them. */
    private fun batches(count: Int) = await {
        val all = call("_stub/state").getJSONArray("event_batches")
        // Returns null until enough new batches exist, which keeps await polling; then returns
        // each new batch's data array in arrival order.
        if (all.length() >= seen + count) (seen until all.length()).map { JSONObject(all.getString(it)).getJSONArray("data") } else null
    }

    private fun record(count: Int): Long {
        // Writes the events through a LazyEventQueue and returns the timestamp of the last one,
        // which enqueueEvent is given.
        val queue = EventQueue.LazyEventQueue()
        var last = 0L
        repeat(count) { i -> Event(Tapped, PropertyList(Property.Factory.intProperty("index", i))).also { queue.enqueue(it); last = it.timestamp } }
        return last
    }

    @Test
    fun eventsAreUploadedInBatchesOfAHundredThenDeleted() {
        // 150 events, so one batch of 100 and one of 50.
        flusher.enqueueEvent(record(150))

        val (first, second) = batches(2)
        assertEquals(100, first.length())
        assertEquals(50, second.length())
        val attributes = second.getJSONObject(49).getJSONObject("attributes")
        assertEquals("test.button.tapped", attributes.getString("eventName"))
        // The last event, index 149, is the 50th entry of the second batch, so order is kept
        // across batches.
        assertEquals(149, attributes.getJSONObject("properties").getInt("index"))
        // Each event's properties also carry global.platform alongside its own.
        assertEquals("android", attributes.getJSONObject("properties").getString("global.platform"))
        // Polls until the event directory is empty once the uploads succeed.
        await { eventDirectory.list()!!.isEmpty().takeIf { it } }
    }

    @Test
    fun mapEventPostedOnTheBusIsUploaded() {
        // Posted on the event bus rather than recorded directly. The map id becomes the "map"
        // property.
        EventBus.instance.post(MapCreatedEvent, MapInfoEvent(UUID(0, 7), null))

        val attributes = batches(1).single().getJSONObject(0).getJSONObject("attributes")
        assertEquals("mapLayr.map.created", attributes.getString("eventName"))
        assertEquals(UUID(0, 7).toString(), attributes.getJSONObject("properties").getString("map"))
    }

    @Test
    fun eventsAreKeptWhenTheUploadFails() {
        // The server is told to drop the next 100 requests.
        call("_stub/drop", "count" to "100")
        flusher.enqueueEvent(record(3))

        // Waits until at least one upload has been tried and dropped.
        await { call("_stub/state").getInt("drop").takeIf { it < 100 } }
        Thread.sleep(200)
        // A single file remains, with one line per event.
        assertEquals(3, File(eventDirectory, eventDirectory.list()!!.single()).readLines().size)
    }
}
