/*
 * Broadcasts events through a shared listener list: post wraps the type and its properties into
 * one Event and calls each registered listener in turn, on the posting thread.
 */
package app.eventbus

import events.Event
import events.EventType
import events.PropertyList
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands each posted event to the listeners registered at that time.
 */
class EventBus {
    fun interface Listener {
        fun onEvent(event: Event<*>)
    }

    /**
     * Copy-on-write lets a listener add or remove listeners during a post without disturbing that
     * post's pass.
     */
    private val listeners = CopyOnWriteArrayList<Listener>()

    fun addListener(listener: Listener) = listeners.add(listener)

    fun removeListener(listener: Listener) = listeners.remove(listener)

    fun <P : PropertyList> post(eventType: EventType<P>, properties: P) {
        val event = Event(eventType, properties)
        listeners.forEach { it.onEvent(event) }
    }

    companion object {
        val instance = EventBus()
    }
}
