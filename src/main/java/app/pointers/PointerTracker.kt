package app.pointers

/** The ids of the pointers down, in the order they went down. */
class PointerTracker<T> {
    private val ids = ArrayList<T>()

    fun first(): T? = ids.getOrNull(0)

    fun second(): T? = ids.getOrNull(1)

    fun add(id: T): Boolean = if (id in ids) false else ids.add(id)

    fun remove(id: T): Boolean = ids.remove(id)

    fun clear() = ids.clear()
}
