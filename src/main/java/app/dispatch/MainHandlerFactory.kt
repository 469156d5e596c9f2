package app.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor

object MainHandlerFactory {

    @Volatile
    private var choreographer: Choreographer? = null

    /**
     * runCatching turns any failure into null, so callers must handle a missing dispatcher.
     */
    val mainDispatcher: MainDispatcher? = kotlin.runCatching {
        HandlerDispatcher(Looper.getMainLooper().asHandler(async = true))
    }.getOrNull()

    /**
     * Creates a Handler for this Looper. When [async] is `true`, the Handler is made
     * asynchronous where the platform allows it; otherwise a plain Handler is returned.
     */
    internal fun Looper.asHandler(async: Boolean): Handler {
        if (!async) return Handler(this)
        // API 28+ exposes Handler.createAsync
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // createAsync is static, hence invoke with a null receiver.
            return Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, this) as Handler
        }
        // ...so we can still try using the internal constructor on older versions
        val constructor: Constructor<Handler>
        try {
            constructor = Handler::class.java.getDeclaredConstructor(
                Looper::class.java, Handler.Callback::class.java, Boolean::class.java
            )
        } catch (_: NoSuchMethodException) {
            // Hidden constructor absent. Fall back to non-async constructor.
            return Handler(this)
        }
        // The last argument makes the Handler asynchronous; the callback is null.
        return constructor.newInstance(this, null, true)
    }
}
