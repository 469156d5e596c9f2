package maps

/**
 * Builds a map from key-value pairs, in their order.
 */
object MapUtils {
    fun <K, V> toMap(vararg pairs: Pair<K, V>): Map<K, V> = linkedMapOf(*pairs)
}
