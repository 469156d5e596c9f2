package events

import app.eventbus.EventBus
import app.iterators.EventFlusher

/**
 * Records what is posted on the EventBus: each event goes into the queue's file, and the flusher
 * uploads the files up to its time. Started with the SDK (ApplicationContextProvider).
 */
object EventRecorder : EventBus.Listener {
    private var queue = EventQueue.LazyEventQueue()
    private var flusher: EventFlusher? = null

    /**
     * Listens from now on, into a new queue with its own flusher.
     */
    @Synchronized
    fun start() {
        queue = EventQueue.LazyEventQueue()
        val previous = flusher
        if (previous == null) EventBus.instance.addListener(this) else previous.shutdown()
        flusher = EventFlusher()
    }

    override fun onEvent(event: Event<*>) {
        val flusher = synchronized(this) {
            queue.enqueue(event)
            flusher
        }
        flusher?.enqueueEvent(event.timestamp)
    }
}
