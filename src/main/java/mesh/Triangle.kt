package mesh

import vector.Vector3

/** Three vertices, in winding order. */
class Triangle(private val a: Vector3, private val b: Vector3, private val c: Vector3) {
    fun vertexA() = a
    fun vertexB() = b
    fun vertexC() = c
}
