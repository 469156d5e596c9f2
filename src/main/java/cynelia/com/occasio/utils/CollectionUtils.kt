/*
 * Generic helpers for merging or intersecting two maps with a caller-supplied ConflictResolver,
 * and for comparing two collections element by element in iteration order.
 */
package cynelia.com.occasio.utils

object CollectionUtils {

	@JvmStatic
	fun <K, V> mergeMaps(mapA: Map<K, V?>, mapB: Map<K, V?>, conflictResolver: ConflictResolver<V>): Map<K, V?> {
		val newMap = HashMap<K, V?>()
		val allKeys = HashSet(mapA.keys)
		allKeys.addAll(mapB.keys)
		for (key in allKeys) {
			val valueInA = mapA[key]
			val valueInB = mapB[key]

			// The resolver runs only when both values are non-null. A key that is absent or null
			// in both maps still ends up in the result, mapped to null.
			when {
				// If both maps contain a record with the same key
				valueInA != null && valueInB != null -> newMap[key] = conflictResolver.resolve(valueInA, valueInB)
				// If only one or the other has a record with the key
				valueInA != null -> newMap[key] = valueInA
				else -> newMap[key] = valueInB
			}
		}
		return newMap
	}

	@JvmStatic
	fun <K, V> intersectMaps(mapA: Map<K, V?>, mapB: Map<K, V?>, conflictResolver: ConflictResolver<V>): Map<K, V?> {
		val newMap = HashMap<K, V?>()
		val allKeys = HashSet(mapA.keys)

		for (key in allKeys) {
			// Unlike mergeMaps, every shared key goes to the resolver, even when one or both
			// values are null, so resolvers must handle nulls.
			if (mapB.containsKey(key)) {
				newMap[key] = conflictResolver.resolve(mapA[key], mapB[key])
			}
		}
		return newMap
	}

	@JvmStatic
	fun <T> haveSameElements(left: Collection<T>, right: Collection<T>): Boolean {
		val leftIterator = left.iterator()
		val rightIterator = right.iterator()
		// Elements are compared pairwise in iteration order, so [1, 2] against [2, 1] is false.
		while (leftIterator.hasNext() && rightIterator.hasNext()) {
			val leftElement = leftIterator.next()
			val rightElement = rightIterator.next()
			if (leftElement != rightElement) {
				return false
			}
		}
		// True only when both iterators run out together, so collections of different length are
		// unequal.
		return !(leftIterator.hasNext() || rightIterator.hasNext())
	}

	interface ConflictResolver<V> {
		fun resolve(valueInA: V?, valueInB: V?): V?
	}

}
