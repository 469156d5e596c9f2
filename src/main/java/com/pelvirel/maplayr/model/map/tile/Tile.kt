/*
 * Holds up to four optional layers of one type for a map tile, with value equality over all four
 * so tiles can be compared or used as keys.
 */
package com.pelvirel.maplayr.model.map.tile

class Tile<T : Any>(
    val color: T? = null,
    val reflection: T? = null,
    val normal: T? = null,
    val lighting: T? = null
) {

    /**
     * Computed once at construction, which stays accurate because the layers are vals; a tile with
     * every layer null is empty.
     */
    val isFilled = color != null || reflection != null || normal != null || lighting != null

    val isEmpty = !isFilled

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Tile<*>) return false

        if (color != other.color) return false
        if (reflection != other.reflection) return false
        if (normal != other.normal) return false
        if (lighting != other.lighting) return false

        return true
    }

    override fun hashCode(): Int {
        var result = color?.hashCode() ?: 0
        result = 31 * result + (reflection?.hashCode() ?: 0)
        result = 31 * result + (normal?.hashCode() ?: 0)
        result = 31 * result + (lighting?.hashCode() ?: 0)
        return result
    }

    override fun toString() =
        "Tile(color=$color, reflection=$reflection, normal=$normal, lighting=$lighting)"
}
