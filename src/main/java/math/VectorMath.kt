package math

import com.pelvirel.maplayr.model.geometry.vector.Vector2

/** The z component of the cross product of two 2D vectors. */
fun cross(a: Vector2, b: Vector2): Float = a.x * b.y - a.y * b.x
