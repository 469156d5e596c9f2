/*
 * Identifies a map tile by zoom level and x/y position in a grid that doubles along each axis per
 * zoom step, and converts between levels with bit shifts.
 */
package com.pelvirel.maplayr.model.map.tile

import com.pelvirel.maplayr.model.geometry.vector.Vector2

import app.geometry.matrix.Matrix3


class TileIndex(val zoom: Int, val x: Int, val y: Int) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TileIndex) return false

        if (zoom != other.zoom) return false
        if (x != other.x) return false
        if (y != other.y) return false

        return true
    }

    override fun hashCode(): Int {
        var result = zoom
        result = 31 * result + x
        result = 31 * result + y
        return result
    }

    override fun toString() = "$zoom.$x.$y"


    /**
     * Going deeper shifts left and gives the top-left descendant, while going shallower shifts
     * right and gives the containing ancestor: 3.5.6 becomes 4.10.12 at zoom 4 and 1.1.1 at zoom
     * 1.
     */
    fun withZoom(zoom: Int): TileIndex {
        val zoomDifference = zoom - this.zoom
        return when {
            zoomDifference > 0 -> TileIndex(zoom, x shl zoomDifference, y shl zoomDifference)
            zoomDifference < 0 -> TileIndex(
                zoom,
                x shr -zoomDifference,
                y shr -zoomDifference
            )
            else -> this
        }
    }


    /**
     * True when this tile lies in the parent's block at this zoom, which includes the parent
     * itself: parent 1.1.0 spans x 4 until 8 and y 0 until 4 at zoom 3, so 3.5.2 is a descendant.
     */
    fun isDescendantOf(parentCoordinate: TileIndex): Boolean {
        val zoomDifference = zoom - parentCoordinate.zoom
        return zoomDifference >= 0 && x in ((parentCoordinate.x shl zoomDifference)
                until ((parentCoordinate.x + 1) shl zoomDifference))
                && y in ((parentCoordinate.y shl zoomDifference)
                until ((parentCoordinate.y + 1) shl zoomDifference))
    }


    fun isAncestorOf(childCoordinate: TileIndex): Boolean {
        return childCoordinate.isDescendantOf(this)
    }


    // Scales by 1 / 2^(zoom difference) and translates by this tile's offset at other's zoom
    fun getOffset(other: TileIndex) = Matrix3.scale(1 / (1 shl (other.zoom - zoom)).toFloat())
        .multiply(Matrix3.translate((withZoom(other.zoom).let {
            // Offset in whole tiles at other's zoom: this 1.1.0 with other 2.3.1 becomes 2.2.0,
            // giving (-1, -1) and a scale of 1/2.
            Vector2(
                (it.x - other.x).toFloat(),
                (it.y - other.y).toFloat()
            )
        })))
}
