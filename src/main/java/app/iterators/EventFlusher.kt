package app.iterators

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import app.ids.IdGenerator
import app.util.LongWrapper
import java.util.concurrent.TimeUnit
import kotlin.math.max

class EventFlusher {
    private companion object {
        private val flushDelayMillis = TimeUnit.MINUTES.toMillis(1)
    }

    private val eventMessage = IdGenerator.nextId()
    private val flushMessage = IdGenerator.nextId()
    private val clearMessage = IdGenerator.nextId()

    private val thread = HandlerThread("EventFlushThread").apply {
        start()
    }

    private val uploader = EventUploader()

    private var lastEventTime: Long? = null

    /**
     * All messages are handled on the single flush thread, and lastEventTime is touched only here,
     * so it needs no locking.
     */
    private val handler: Handler = object : Handler(thread.looper) {
        override fun handleMessage(msg: Message) {
            // A clear drops queued events and flushes but keeps lastEventTime. The next event
            // therefore still uploads files up to that time.
            if (msg.what == clearMessage) {
                // Remove any pending event / flush messages, but don't reschedule.
                removeMessages(eventMessage)
                removeMessages(flushMessage)
            } else {
                if (msg.what == eventMessage) {
                    val eventTime = msg.obj as LongWrapper
                    // Keeps the newest time seen, so an older event arriving late never lowers the
                    // upload cutoff.
                    lastEventTime = max(
                        lastEventTime ?: Long.MIN_VALUE,
                        eventTime.value
                    )
                }

                // We've got a last event time from somewhere so
                // attempt an upload.
                lastEventTime?.let { time ->
                    if (!uploader.uploadCachedEvents(time)) {
                        // A failed upload is retried after a minute. The flush message carries no
                        // time and reuses lastEventTime.
                        scheduleFlush()
                    }
                }
            }
        }
    }

    /**
     * Schedule a [flushMessage] to be sent in [flushDelayMillis],
     * unless there is already an event or flush message in the queue.
     */
    private fun scheduleFlush() {
        // A queued event triggers its own upload attempt, and a queued flush is already a retry,
        // so at most one flush stays pending.
        if (handler.hasMessages(eventMessage) || handler.hasMessages(flushMessage)) {
            return
        }
        handler.sendMessageDelayed(handler.obtainMessage(flushMessage), flushDelayMillis)
    }

    /**
     * Send an [eventMessage] with the [LongWrapper] containing
     * the [eventTime].
     */
    fun enqueueEvent(
        eventTime: Long
    ) {
        handler.sendMessage(handler.obtainMessage(eventMessage, LongWrapper(eventTime)))
    }

    fun shutdown() {
        thread.quitSafely()
    }
}
