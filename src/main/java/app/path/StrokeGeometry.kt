/*
 * Turns a subpath into a triangle mesh for its stroke. StrokePath projects the points and flattens
 * curves into an ordered list of join points. buildStrokeMesh walks that list pairwise and emits a
 * quad per segment, a mitered or fanned corner at each inner point, and a half-circle cap at both
 * ends. Each vertex holds a centre point and a unit-scale offset, so the width is not baked into
 * the mesh. Index values depend on the exact order in which vertices are appended.
 */
package app.path

import gl.buffer.VertexIndexMesh
import com.pelvirel.maplayr.model.coordinate.MapPoint
import com.pelvirel.maplayr.model.geometry.vector.Vector2
import geometry.Line
import memory.GarbageCollector
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.sin

class StrokeGeometry {
    companion object {
        private fun truncate(value: Float) = if (value < 0) ceil(value) else floor(value)
        /**
         * Remainder with the sign of a, because truncate rounds toward zero: mod(-1, 2π) is -1,
         * which is why wrapToPi adds 2π to negative results.
         */
        private fun mod(a: Float, b: Float) = a - b * truncate(a / b)

        /**
         * Maps any angle into [-π, π) as a signed turn; 3π/2 becomes 5π/2 after the shift, π/2
         * after the remainder, then -π/2.
         */
        private fun wrapToPi(angle: Float): Float {
            val wrapped = mod(angle + PI.toFloat(), (PI * 2f).toFloat())
            return (if (wrapped < 0) wrapped + (PI * 2f).toFloat() else wrapped) - PI.toFloat()
        }

        /**
         * Unit normals of a→b: left is the direction turned a quarter counterclockwise, right a
         * quarter clockwise; for a=(0,0), b=(1,0) they are about (0,1) and (0,-1).
         */
        private fun offsetNormals(a: Vector2, b: Vector2): OffsetPair {
            val theta = atan2(b.y - a.y, b.x - a.x)
            val left = Vector2(cos(theta + PI.toFloat() / 2f), sin(theta + PI.toFloat() / 2f))
            val right = Vector2(cos(theta - PI.toFloat() / 2f), sin(theta - PI.toFloat() / 2f))
            return OffsetPair(left, right)
        }

        /**
         * Returns an empty mesh when there are no join points. aln and bln always index the left
         * and right vertices where the stroke built so far ends, and each new piece is stitched to
         * them.
         */
        fun buildStrokeMesh(
            garbageCollector: GarbageCollector,
            subpath: Path2.Subpath,
            projection: (MapPoint) -> Vector2
        ): VertexIndexMesh {
            val vertices = mutableListOf<Pair<Vector2, Vector2>>()
            val indices = mutableListOf<Int>()
            // Step of every cap and round-join fan, so a half turn spans 63 steps.
            val arcStep = PI / 63f
            val strokePath = StrokePath(subpath, projection)
            val origin = strokePath.origin
            val joins = removeDuplicates(strokePath.joins)
            if (joins.isNotEmpty()) {
                var a = origin
                var b = joins[0].destination
                var offsets = offsetNormals(a, b)
                // left - right points along the left normal, so the cap sweeps counterclockwise
                // from the left side, behind the start point, to the right side.
                val startCircleDir = offsets.left - offsets.right
                val startTrianglePoints = 64
                val startCircle = arcPoints(
                    startTrianglePoints,
                    arcStep,
                    a,
                    atan2(startCircleDir.y, startCircleDir.x)
                )
                val startStartIndex = vertices.size
                vertices.addAll(startCircle)
                // Fan anchored at the right-offset vertex appended just after the arc; for i == 0
                // the left-offset vertex stands in for the previous arc point.
                indices.addAll(
                    startCircle.indices.map { i ->
                        listOf(
                            startStartIndex + i,
                            startStartIndex + (if (i == 0) startCircle.size else i - 1),
                            startStartIndex + startCircle.size + 1,
                        )
                    }.flatten()
                )
                vertices += (a to offsets.left)
                vertices += (a to offsets.right)
                var aln = startStartIndex + startCircle.size
                var bln = aln + 1
                for (i in 1 until joins.size) {
                    val join = joins[i]
                    val pstart = vertices.size
                    // Quad for segment a→b from the previous edge to pstart and pstart + 1. Every
                    // branch below must append b's left-side vertex and then its right-side vertex
                    // first, in that order.
                    indices += listOf(aln, pstart, bln, bln, pstart, pstart + 1)
                    val c = join.destination
                    val newOffsets = offsetNormals(b, c)
                    val ab = b - a
                    val bc = c - b
                    val lineA1 = Line(a + offsets.left, ab)
                    val lineA2 = Line(a + offsets.right, ab)
                    val lineB1 = Line(b + newOffsets.left, bc)
                    val lineB2 = Line(b + newOffsets.right, bc)
                    // The corner at b takes the type of joins[i], the point the next segment ends
                    // at. A JoinPoint's type therefore shapes the corner where its segment begins,
                    // and joins[0]'s type is never read.
                    when (join.join) {
                        StrokePath.JoinType.MITER -> {
                            // Turning left from (0,0) via (1,0) to (1,1), the left offset lines
                            // meet at (0,1), giving offset (-1,1) of length √2. A null
                            // intersection falls back to the new plain normal.
                            val left = lineA1.intersect(lineB1) ?: b + newOffsets.left
                            val right = lineA2.intersect(lineB2) ?: b + newOffsets.right
                            val successfulOffset = OffsetPair(left - b, right - b)
                            vertices += (b to successfulOffset.left)
                            vertices += (b to successfulOffset.right)
                            aln = pstart
                            bln = pstart + 1
                        }

                        StrokePath.JoinType.ROUND -> {
                            val ab = b - a
                            val bc = join.destination - b
                            val angleAB = atan2(ab.y, ab.x)
                            val angleBC = atan2(bc.y, bc.x)
                            // A positive turn is counterclockwise, so the left side is the inner
                            // corner and the right side is rounded; zero takes the else branch.
                            val angle = wrapToPi(angleBC - angleAB)
                            if (angle > 0) {
                                // positive turn: join the left offsets, fan around the right side
                                val leftJoin = lineA1.intersect(lineB1) ?: (b + newOffsets.left)
                                val leftOffset = leftJoin - b
                                vertices += (b to leftOffset)
                                vertices += (b to offsets.right)
                                // One triangle per arcStep of turn, at least one. A quarter turn
                                // gives 31.5, truncated to 31 triangles with 30 interior arc
                                // points.
                                val numArcTriangles = max(1, (angle / arcStep).toInt())
                                val arcPoints = (1..<numArcTriangles).map { i ->
                                    val arcAngle = angleAB - PI.toFloat() / 2f +
                                            i.toFloat() / numArcTriangles * angle
                                    b to Vector2(cos(arcAngle), sin(arcAngle))
                                }
                                vertices.addAll(arcPoints)
                                // Fan around the inner join vertex at pstart, from the old right
                                // offset through the arc to the new right offset.
                                indices.addAll((0..<numArcTriangles).map { i -> (listOf(pstart + 1 + i, pstart, pstart + 2 + i)) }.flatten())
                                vertices += (b to newOffsets.right)
                                bln = pstart + 1 + numArcTriangles
                                aln = pstart
                            } else {
                                // negative turn: join the right offsets, fan around the left side
                                val rightJoin = lineA2.intersect(lineB2) ?: (b + newOffsets.right)
                                val rightOffset = rightJoin - b
                                vertices += (b to offsets.left)
                                vertices += (b to rightOffset)
                                val numArcTriangles = max(1, (-(angle / arcStep)).toInt())
                                vertices.addAll((1..<numArcTriangles).map { i ->
                                    val arcAngle = angleAB + PI.toFloat() / 2f + i.toFloat() / numArcTriangles * angle
                                    b to Vector2(cos(arcAngle), sin(arcAngle))
                                })
                                // Fan around the inner join vertex at pstart + 1. For i == 0 the
                                // outer vertex is the old left offset at pstart, because pstart +
                                // 1 is the hub itself.
                                indices.addAll((0..<numArcTriangles).map { i -> (listOf(pstart + (if (i == 0) 0 else 1) + i, pstart + 2 + i, pstart + 1)) }.flatten())
                                vertices += (b to newOffsets.left)
                                aln = pstart + numArcTriangles + 1
                                bln = pstart + 1
                            }
                        }
                        else -> Unit
                    }
                    a = b
                    b = c
                    offsets = newOffsets
                }
                val endStartIndex = vertices.size
                indices += listOf(
                    aln,
                    endStartIndex,
                    bln,
                    bln,
                    endStartIndex,
                    endStartIndex + 1,
                )
                vertices += (b to offsets.left)
                vertices += (b to offsets.right)
                // right - left points along the right normal, so this cap sweeps from the right
                // side, in front of the end point, to the left side.
                val endCircleDir = offsets.right - offsets.left
                val endTrianglePoints = 64
                val endCircle = arcPoints(
                    endTrianglePoints,
                    arcStep,
                    b,
                    atan2(endCircleDir.y, endCircleDir.x)
                )
                vertices.addAll(endCircle)
                // Fan anchored at the end's left-offset vertex; the first triangle starts from the
                // right-offset vertex at endStartIndex + 1.
                indices.addAll(
                    endCircle.indices.map { i ->
                        val ix = endStartIndex + i
                        listOf(
                            ix + 2,
                            ix + 1,
                            endStartIndex
                        )
                    }.flatten()
                )
            }
            // Each vertex is four floats: position x, y, then offset x, y. toShort keeps 16 bits,
            // and the draw reads them as unsigned, so values up to 65535 come back as written.
            return VertexIndexMesh(
                garbageCollector = garbageCollector,
                vertexData = vertices.map { listOf(it.first.x, it.first.y, it.second.x, it.second.y) }.flatten().toFloatArray(),
                indexData = indices.map(Int::toShort).toShortArray(),
            )
        }

        /**
         * Gives numberOfArcTriangles - 2 unit-circle points about b, for i = 1 to n - 2. With 64
         * and π/63 that is 62 points strictly between angles 0 and π, whose end vertices the
         * caller adds.
         */
        private fun arcPoints(
            numberOfArcTriangles: Int,
            arcStep: Double,
            b: Vector2,
            firstAngle: Float,
        ) = (1 until numberOfArcTriangles - 1).map { i ->
            val angle = (firstAngle + i.toFloat() * arcStep).toFloat()
            b to Vector2(cos(angle), sin(angle))
        }

        /**
         * Keeps the first of each run of consecutive equal joins. Equality looks only at
         * destinations, so a dropped duplicate's join type is lost.
         */
        private fun removeDuplicates(joins: List<StrokePath.JoinPoint>): List<StrokePath.JoinPoint> {
            val iterable = mutableListOf<StrokePath.JoinPoint>()
            if (!joins.isEmpty()) {
                iterable.add(joins[0])
                val n = joins.size
                for (i in 1..<n) {
                    if (joins[i] != joins[i - 1]) {
                        iterable.add(joins[i])
                    }
                }
            }
            return iterable
        }

        class OffsetPair(
            val left: Vector2,
            val right: Vector2,
        )
    }

    class StrokePath(
        private val subpath: Path2.Subpath,
        private val projection: (MapPoint) -> Vector2
    ) {
        private companion object {
            private fun halfway(a: Vector2, b: Vector2) = a + ((b - a) / 2f)
            private fun angleBetween(a: Vector2, b: Vector2, c: Vector2): Float {
                val dxa = b - a
                val dxb = c - b
                val angleA = atan2(dxa.y, dxa.x)
                val angleB = atan2(dxb.y, dxb.x)
                return wrapToPi(angleB - angleA)
            }
        }

        val origin = projection(subpath.startingPosition)
        /**
         * currentPosition carries the previous segment's end so each curve is flattened from its
         * true start. The also block runs only after flattenCurve has read the old value.
         */
        val joins = run {
            var currentPosition = origin
            subpath.segments.flatMap { segment ->
                when (segment) {
                    is Path2.Subpath.Segment.Line -> {
                        currentPosition = projection(segment.destination)
                        listOf(JoinPoint(currentPosition, JoinType.ROUND))
                    }

                    is Path2.Subpath.Segment.BezierCurve ->
                        projection(segment.cp1).let { cp1 ->
                            projection(segment.cp2).let { cp2 ->
                                projection(segment.destination).let { dest ->
                                    flattenCurve(currentPosition, cp1, cp2, dest)
                                        .also { currentPosition = dest }
                                        .mapIndexed { index, point -> JoinPoint(point, if (index == 0) JoinType.ROUND else JoinType.MITER) }
                                }
                            }
                        }
                }
            }
        }

        /**
         * Splits the cubic at t = 0.5 until both control-polygon turns, at cp1 and cp2, are below
         * angleThreshold, or maxDepth runs out. Each accepted piece adds only its end point, so a
         * curve yields at most 2^6 = 64 points, ending with dest.
         */
        private fun flattenCurve(
            currentPosition: Vector2,
            cp1: Vector2,
            cp2: Vector2,
            dest: Vector2,
            angleThreshold: Float = PI.toFloat() / 64f,
            maxDepth: Int = 6,
        ): List<Vector2> {
            return when {
                maxDepth <= 0 -> listOf(dest)
                abs(angleBetween(currentPosition, cp1, cp2)) < angleThreshold
                && abs(angleBetween(cp1, cp2, dest)) < angleThreshold -> listOf(dest)
                else -> {
                    val curveStart = currentPosition
                    val curveEnd = dest
                    val l1 = halfway(curveStart, cp1)
                    val m = halfway(cp1, cp2)
                    val r21 = halfway(cp2, curveEnd)
                    val l2 = halfway(l1, m)
                    val r12 = halfway(m, r21)
                    val midPoint = halfway(l2, r12)
                    flattenCurve(curveStart, l1, l2, midPoint, angleThreshold, maxDepth - 1) +
                            flattenCurve(midPoint, r12, r21, curveEnd, angleThreshold, maxDepth - 1)
                }
            }
        }

        /**
         * Equality compares only the destination, not the join type; removeDuplicates relies on
         * this.
         */
        class JoinPoint(
            val destination: Vector2,
            val join: JoinType,
        ) {
            override fun equals(other: Any?): Boolean {
                if (other !is JoinPoint) return false
                return destination == other.destination
            }
        }

        enum class JoinType {
            MITER, ROUND
        }
    }
}
