package app.telemetry

import org.json.JSONException
import java.io.IOException

/**
 * A task that is attached to and detached from a [WorkerHost] and executed.
 */
interface Worker {
    @Throws(IOException::class, JSONException::class)
    fun attach(worker: WorkerHost) {}

    /**
     * Unlike attach, this has no default, so every implementer must provide it.
     */
    fun detach(worker: WorkerHost)

    @Throws(IOException::class, JSONException::class)
    fun execute(): Boolean
}
