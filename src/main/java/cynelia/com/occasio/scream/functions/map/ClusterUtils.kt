/*
 * Greedily groups items into clusters on a map. Each item is turned into a point and a level once,
 * through the two caller-supplied closures. Every item then gets a list of same-level items within
 * the distance, and items are visited from most to fewest neighbours. A shared set of claimed
 * indexes puts each item in exactly one cluster, whose point is the mean of its members' points.
 */
package cynelia.com.occasio.scream.functions.map

import cynelia.com.occasio.scream.exceptions.functions.InputError
import cynelia.com.occasio.scream.exceptions.functions.UnexpectedArgumentIndex
import com.pelvirel.maplayr.model.coordinate.MapPoint

object ClusterUtils {

    // Groups every element with its not yet clustered neighbours on the same level that are closer
    // than the given distance, starting with the elements that have the most neighbours.
    @Throws(InputError::class, UnexpectedArgumentIndex::class)
    fun <T> performClustering(
        elements: List<T>,
        distance: Double,
        mapPoint: CheckedExceptionClosure<T, MapPoint>,
        levelId: CheckedExceptionClosure<T, String?>,
    ): List<Cluster<T>> {

        // Caches the resolved point and level, so the closures run once per element rather than
        // once per pair.
        class ElementWithMapPoint<T>(
            val element: T,
            val point: MapPoint,
            val levelId: String?,
        )

        class ElementWithNeighbours<T>(
            val index: Int,
            val elementWithMapPoint: ElementWithMapPoint<T>,
            val neighbours: List<Int>,
        )

        val elementWithMapPointList = elements.map {
            ElementWithMapPoint(
                element = it,
                point = mapPoint(it),
                levelId = levelId(it)
            )
        }

        // Compares every pair, so this step is quadratic in the element count. A pair counts only
        // when both levels are equal (null matches null) and the gap is strictly less than
        // distance.
        val elementWithMapPointWithNeighboursList =
            elementWithMapPointList.withIndex().map { (index, elementWithMapPoint) ->
                val neighbours = elementWithMapPointList
                    .withIndex()
                    .filter { (neighbourIndex, neighbour) ->
                        index != neighbourIndex &&
                                elementWithMapPoint.levelId == neighbour.levelId &&
                                !((elementWithMapPoint.point - neighbour.point).length() >= distance)
                    }.map { it.index }

                // sortedByDescending is stable, so elements with equal neighbour counts keep their
                // input order.
                ElementWithNeighbours(index, elementWithMapPoint, neighbours)
            }.sortedByDescending { it.neighbours.size }

        val clusteredIndexes = mutableSetOf<Int>()
        val resultList = ArrayList<Cluster<T>>()
        // The add both tests and claims the seed, so an element already taken as another seed's
        // neighbour is skipped here.
        elementWithMapPointWithNeighboursList.forEach { elementWithNeighbours ->
            if (!clusteredIndexes.add(elementWithNeighbours.index)) {
                return@forEach
            }

            // Neighbours already claimed by an earlier cluster are dropped. Members are only
            // guaranteed to be close to the seed, not to each other.
            val neighbours = ArrayList(elementWithNeighbours.neighbours
                .mapNotNull { if (clusteredIndexes.add(it)) elementWithMapPointList[it] else null })

            // The cluster centre is the mean of the element's point and its neighbours' points
            val numberOfClusteredElements = neighbours.size + 1
            // For example, a seed at (0,0) with neighbours (2,0) and (4,6) sums to (6,6), and
            // dividing by 3 gives (2,2).
            val clusterCenter = neighbours.map { it.point }
                .fold(elementWithNeighbours.elementWithMapPoint.point) { acc, next -> MapPoint(acc.x + next.x, acc.y + next.y) }
                .let { MapPoint(it.x / numberOfClusteredElements.toDouble(), it.y / numberOfClusteredElements.toDouble()) }

            resultList += Cluster(
                elements =
                listOf(elementWithNeighbours.elementWithMapPoint.element) +
                        neighbours.map { it.element },
                point = clusterCenter,
                levelId = elementWithNeighbours.elementWithMapPoint.levelId
            )
        }

        return resultList
    }

    interface CheckedExceptionClosure<T, S> {
        @Throws(InputError::class, UnexpectedArgumentIndex::class)
        operator fun invoke(input: T): S
    }

    class Cluster<V>(
        val elements: List<V>,
        val point: MapPoint,
        val levelId: String?
    )
}
