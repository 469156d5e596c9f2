/*
 * Holds one node of a terrain quad tree: a tile index plus a state saying whether the node is
 * hidden, drawn with some tile's texture, or split into four child nodes one zoom level down.
 * Other code replaces the state as culling and tile loading progress. subdivide builds fresh
 * children and swaps them in, which drops any earlier children. findNode walks down through
 * Subdivided states to reach a node by its index.
 */
package terrain

import com.pelvirel.maplayr.model.map.tile.Tile
import com.pelvirel.maplayr.model.map.tile.TileIndex
import app.geometry.matrix.Matrix3
import app.gl.GlTexture

class QuadNode(val tileIndex: TileIndex) {
    /**
     * Starts Culled; the node has children only while this state is Subdivided.
     */
    var state: NodeState = NodeState.Culled

    sealed class NodeState {
        object Culled : NodeState() {
            override fun toString() = "Culled"
        }

        // level: how many zoom levels the drawn tile lies above this node
        class Drawable2(
            val openGlTextureTile: Tile<GlTexture>,
            val transform: Matrix3,
            val level: Int
        ) : NodeState() {
            /**
             * Two drawable states are equal only when tile, transform and level all match;
             * hashCode combines the same three fields, so equal states hash alike.
             */
            override fun equals(other: Any?): Boolean {
                return when {
                    this === other -> true

                    other !is Drawable2 -> false

                    openGlTextureTile != other.openGlTextureTile -> false

                    transform != other.transform -> false

                    else -> level == other.level
                }
            }

            override fun hashCode(): Int {
                return (openGlTextureTile.hashCode() * 31 + transform.hashCode()) * 31 + level
            }

            override fun toString() = "Drawable"
        }

        class Subdivided(val children: List<QuadNode>) : NodeState() {
            override fun toString() = "Subdivided"
        }
    }

    /**
     * Read from the current state, so a Culled or Drawable2 node reports no children and findNode
     * stops there.
     */
    private val children get() = (state as? NodeState.Subdivided)?.children ?: emptyList()

    fun subdivide(): List<QuadNode> {
        // The four children form a 2×2 block at the next zoom: the index withZoom returns, then
        // one step right, one step down, and one step diagonally.
        val children = tileIndex
            .withZoom(tileIndex.zoom + 1)
            .let {
                listOf(
                    QuadNode(it),
                    QuadNode(TileIndex(it.zoom, it.x + 1, it.y)),
                    QuadNode(TileIndex(it.zoom, it.x, it.y + 1)),
                    QuadNode(TileIndex(it.zoom, it.x + 1, it.y + 1)),
                )
            }
        state = NodeState.Subdivided(children)

        return children
    }

    fun findNode(index: TileIndex): QuadNode? {
        if (this.tileIndex == index) {
            return this
        }
        // Descends only into the first child whose index is an ancestor of the target; returns
        // null when no child matches or the node is not Subdivided.
        children.forEach {
            if (it.tileIndex.isAncestorOf(index)) {
                return it.findNode(index)
            }
        }

        return null
    }

    override fun toString(): String {
        return tileIndex.toString()
    }
}
