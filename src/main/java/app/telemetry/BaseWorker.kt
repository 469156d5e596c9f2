package app.telemetry

/**
 * Base [Worker] that keeps a reference to its host.
 */
abstract class BaseWorker : Worker {
    /**
     * The host this worker was last attached to or detached from.
     */
    private var worker: WorkerHost? = null

    /**
     * Attach the worker.
     *
     * @param worker host to attach to
     */
    override fun attach(worker: WorkerHost) {
        this.worker = worker
    }

    /**
     * The reference is replaced with the given host, not cleared, so it survives detach.
     */
    override fun detach(worker: WorkerHost) {
        this.worker = worker
    }
}
