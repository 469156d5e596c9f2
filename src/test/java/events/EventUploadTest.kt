package events

import android.content.pm.PackageManager
import app.eventbus.EventBus
import app.iterators.EventFlusher
import app.mapevent.MapCreatedEvent
import app.mapevent.MapInfoEvent
import java.util.UUID
import com.pelvirel.pelvirel.util.ApplicationContextProvider
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EventUploadTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val received = LinkedBlockingQueue<Pair<String?, JSONObject>>()
    @Volatile private var status = 200
    private val flusher by lazy { EventFlusher() }
    private val eventDirectory get() = File(app.cacheDir, "com.pelvirel.eventlayr/events")

    private object Tapped : EventType<PropertyList>("test.button.tapped")

    @Before
    fun start() {
        Robolectric.setupContentProvider(ApplicationContextProvider::class.java)
        server.createContext("/v3/events") { exchange ->
            received.add(exchange.requestHeaders.getFirst("X-API-Key") to JSONObject(exchange.requestBody.bufferedReader().readText()))
            exchange.sendResponseHeaders(status, -1)
            exchange.close()
        }
        server.start()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData
            .putString("com.pelvirel.EVENTS_URL", "http://127.0.0.1:${server.address.port}/v3/events")
        assertTrue(app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).metaData.containsKey("com.pelvirel.EVENTS_URL"))
    }

    @After
    fun stop() {
        flusher.shutdown()
        server.stop(0)
    }

    private fun record(count: Int): Long {
        val queue = EventQueue.LazyEventQueue()
        var last = 0L
        repeat(count) { i -> Event(Tapped, PropertyList(Property.Factory.intProperty("index", i))).also { queue.enqueue(it); last = it.timestamp } }
        return last
    }

    @Test
    fun eventsAreUploadedInBatchesOfAHundredThenDeleted() {
        flusher.enqueueEvent(record(150))

        val first = received.poll(10, TimeUnit.SECONDS)!!
        val second = received.poll(10, TimeUnit.SECONDS)!!
        assertEquals("YOUR_API_KEY", first.first)
        assertEquals(100, first.second.getJSONArray("data").length())
        assertEquals(50, second.second.getJSONArray("data").length())
        val event = second.second.getJSONArray("data").getJSONObject(49)
        assertEquals("test.button.tapped", event.getJSONObject("attributes").getString("eventName"))
        assertEquals(149, event.getJSONObject("attributes").getJSONObject("properties").getInt("index"))
        assertEquals("android", event.getJSONObject("attributes").getJSONObject("properties").getString("global.platform"))
        repeat(100) { if (eventDirectory.list()!!.isNotEmpty()) Thread.sleep(20) }
        assertEquals(0, eventDirectory.list()!!.size)
    }

    @Test
    fun mapEventPostedOnTheBusIsUploaded() {
        EventBus.instance.post(MapCreatedEvent, MapInfoEvent(UUID(0, 7), null))

        val event = received.poll(10, TimeUnit.SECONDS)!!.second.getJSONArray("data").getJSONObject(0)
        assertEquals("mapLayr.map.created", event.getJSONObject("attributes").getString("eventName"))
        assertEquals(UUID(0, 7).toString(), event.getJSONObject("attributes").getJSONObject("properties").getString("map"))
    }

    @Test
    fun eventsAreKeptWhenTheUploadFails() {
        status = 500
        flusher.enqueueEvent(record(3))

        assertEquals(3, received.poll(10, TimeUnit.SECONDS)!!.second.getJSONArray("data").length())
        Thread.sleep(200)
        assertEquals(3, File(eventDirectory, eventDirectory.list()!!.single()).readLines().size)
    }
}
