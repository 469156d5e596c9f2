package app.gesture2

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

interface ExpiringValue<out T> {


    /** Receives notification whenever the currently held value expires. */
    interface ExpiryListener {
        fun onExpired()
    }

    fun setExpiryListener(listener: ExpiryListener?)

    fun get(): T

    /** Holds a constant value. */
    class ConstantValue<T>(private val value: T) : ExpiringValue<T> {
        override fun setExpiryListener(listener: ExpiryListener?) {}
        override fun get() = value
    }

    /**
     * Holds a value which is lazily calculated on first use and is reset every expirationMs
     * (in timeUnit) while an expiry listener is set.
     *
     * The listener is notified on the thread that created this cache.
     */
    class TimedCache<T>(
        private val expirationMs: Long,
        private val timeUnit: TimeUnit,
        private val source: () -> T
    ) : ExpiringValue<T> {
        /**
         * The box tells a cached null apart from no cached value, since T may be nullable.
         */
        private class CachedBox<out T>(val value: T)

        /**
         * Must be created on a thread with a Looper, or this throws.
         */
        private val handler: Handler = Handler(Looper.myLooper()!!)

        // The listener is held weakly.
        private var listener: WeakReference<ExpiringValue.ExpiryListener>? = null
        private val expiryRunnable: Runnable = object : Runnable {
            override fun run() {
                cachedValue = null
                val listener = listener?.get()
                // Once the listener is gone, the runnable is not reposted and expiry stops.
                if (listener != null) {
                    try {
                        listener.onExpired()
                    } finally {
                        // Reposts even if onExpired throws.
                        handler.postDelayed(this, timeUnit.toMillis(expirationMs))
                    }
                }
            }


        }
        private var cachedValue: CachedBox<T>? = null
        override fun setExpiryListener(listener: ExpiringValue.ExpiryListener?) {
            if (listener == null) {
                this.listener = null
            } else {
                val currentListener = this.listener
                this.listener = WeakReference(listener)
                // Only a listener set while no live listener is held starts the timer. Replacing
                // a live listener keeps the running schedule.
                if (currentListener?.get() == null) {
                    handler.removeCallbacks(expiryRunnable)
                    handler.postDelayed(
                        expiryRunnable,
                        timeUnit.toMillis(expirationMs)
                    )
                }
            }
        }

        override fun get(): T {
            val cached = cachedValue
            return if (cached == null) {
                source().also { cachedValue = CachedBox(it) }
            } else {
                cached.value
            }
        }
    }
}
