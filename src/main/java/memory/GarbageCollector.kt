package memory

/**
 * Keeps the GL resources made on the render thread, so that they are freed there: a disposed
 * resource is released on the next collect(), every resource on clearAll().
 */
class GarbageCollector {
    private val live = mutableSetOf<GarbageCollectedResource>()
    private val disposed = mutableListOf<GarbageCollectedResource>()

    @Synchronized
    internal fun register(resource: GarbageCollectedResource) {
        live.add(resource)
    }

    @Synchronized
    internal fun dispose(resource: GarbageCollectedResource) {
        if (live.remove(resource)) disposed.add(resource)
    }

    @Synchronized
    fun collect() {
        disposed.forEach { it.release() }
        disposed.clear()
    }

    @Synchronized
    fun clearAll() {
        collect()
        live.forEach { it.release() }
        live.clear()
    }
}

abstract class GarbageCollectedResource(private val garbageCollector: GarbageCollector) {
    init {
        garbageCollector.register(this)
    }

    /** Frees the GL objects; called on the render thread. */
    abstract fun release()

    /** Hands the resource back, to be released on the next collect(). */
    fun dispose() = garbageCollector.dispose(this)
}
