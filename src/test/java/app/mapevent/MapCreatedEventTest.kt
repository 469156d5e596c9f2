/*
 * Checks that Map.load posts exactly one event, the map-created event, on the shared EventBus
 * instance.
 */
package app.mapevent

import app.eventbus.EventBus
import com.pelvirel.maplayr.TestMaps
import com.pelvirel.maplayr.model.map.Map
import events.Event
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MapCreatedEventTest {

    @Test
    fun loadingAMapPostsMapCreated() {
        val events = mutableListOf<Event<*>>()
        val listener = EventBus.Listener { events += it }
        EventBus.instance.addListener(listener)
        try {
            Map.load(TestMaps.bundle())
        } finally {
            EventBus.instance.removeListener(listener)
        }
        assertEquals(listOf("mapLayr.map.created"), events.map { it.eventType.eventName })
    }
}
