package events

import app.eventbus.EventBus
import app.iterators.EventFlusher

/**
 * Records what is posted on the EventBus: each event goes into the queue's file, and the flusher
 * uploads the files up to its time. Started with the SDK (ApplicationContextProvider).
 */
object EventRecorder : EventBus.Listener {
    private var queue = EventQueue.LazyEventQueue()
    private var listening = false
    private val flusher by lazy { EventFlusher() }

    /**
     * Listens from now on, into a new queue.
     */
    @Synchronized
    fun start() {
        queue = EventQueue.LazyEventQueue()
        if (!listening) {
            listening = true
            EventBus.instance.addListener(this)
        }
    }

    override fun onEvent(event: Event<*>) {
        synchronized(this) { queue.enqueue(event) }
        flusher.enqueueEvent(event.timestamp)
    }
}
