package app.routing

import java.util.PriorityQueue

/**
 * Dijkstra's shortest paths from startVertex over graph. Edges carrying a flag in the options'
 * avoidFlags are skipped; one-way edges are only walked from startVertex to endVertex.
 */
class ShortestPathTree(
    private val graph: Graph,
    private val startVertex: Int,
    options: RoutePlanner.RouteOptions
) {
    /** One edge walked, ending at vertexIndex. */
    class Step(val edgeIndex: Int, val vertexIndex: Int)

    class Result(val steps: List<Step>, val distance: Double)

    private val distances = DoubleArray(graph.vertices.size) { Double.POSITIVE_INFINITY }
    private val arrivedBy = arrayOfNulls<Step>(graph.vertices.size)

    init {
        distances[startVertex] = 0.0
        val queue = PriorityQueue<Pair<Double, Int>>(compareBy { it.first })
        queue.add(0.0 to startVertex)
        while (queue.isNotEmpty()) {
            val (distance, vertex) = queue.poll()!!
            if (distance > distances[vertex]) continue
            for (edgeIndex in graph.adjacency[vertex]) {
                val edge = graph.edges[edgeIndex]
                if (edge.flags?.any { it in options.avoidFlags } == true) continue
                val next = when (vertex) {
                    edge.startVertex -> edge.endVertex
                    edge.endVertex -> if (edge.isBidirectional) edge.startVertex else continue
                    else -> continue
                }
                val nextDistance = distance + edge.distance
                if (nextDistance < distances[next]) {
                    distances[next] = nextDistance
                    arrivedBy[next] = Step(edgeIndex, next)
                    queue.add(nextDistance to next)
                }
            }
        }
    }

    /**
     * The path to the nearest of targets, or null when none can be reached.
     */
    fun findPath(targets: Set<Int>): Result? {
        val target = targets.filter { distances[it].isFinite() }.minByOrNull { distances[it] } ?: return null
        val steps = mutableListOf<Step>()
        var vertex = target
        while (vertex != startVertex) {
            val step = arrivedBy[vertex]!!
            steps.add(0, step)
            val edge = graph.edges[step.edgeIndex]
            vertex = if (edge.endVertex == vertex) edge.startVertex else edge.endVertex
        }
        return Result(steps, distances[target])
    }
}
