package pairs

/**
 * Makes a key-value pair.
 */
object PairFactory {
    fun <A, B> create(first: A, second: B): Pair<A, B> = Pair(first, second)
}
