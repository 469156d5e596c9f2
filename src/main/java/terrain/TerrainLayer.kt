/*
 * Draws a tiled terrain as a set of quad trees, one per root tile, refining them each frame and
 * texturing them from a shared tile cache. render first runs updateCulling, which tests each
 * node's flat box against the view frustum and splits nodes whose projected edges are too long. It
 * then runs renderTerrain, which sets frame-wide shader state and draws every Drawable2 leaf with
 * one shared mesh. Nodes without their own tile borrow the nearest loaded ancestor tile. Cache
 * callbacks swap newly loaded tiles into nodes showing coarser ones and supply the colour
 * transformation texture.
 */
package terrain

import android.opengl.GLES20.GL_FLOAT
import android.opengl.GLES20.GL_TEXTURE0
import android.opengl.GLES20.GL_TEXTURE1
import android.opengl.GLES20.GL_TEXTURE2
import android.opengl.GLES20.GL_TEXTURE3
import android.opengl.GLES20.GL_TEXTURE4
import android.opengl.GLES20.GL_TEXTURE_2D
import android.opengl.GLES20.GL_TRIANGLES
import android.opengl.GLES20.GL_UNSIGNED_SHORT
import android.opengl.GLES20.glActiveTexture
import android.opengl.GLES20.glBindTexture
import android.opengl.GLES20.glDisableVertexAttribArray
import android.opengl.GLES20.glDrawElements
import android.opengl.GLES20.glEnableVertexAttribArray
import android.opengl.GLES20.glVertexAttribPointer
import com.pelvirel.maplayr.MapView
import com.pelvirel.maplayr.MapViewFrameContext
import com.pelvirel.maplayr.model.color.Color4
import com.pelvirel.maplayr.model.geometry.vector.Vector2
import com.pelvirel.maplayr.model.map.tile.Tile
import com.pelvirel.maplayr.model.map.tile.TileIndex
import com.pelvirel.maplayr.model.opengl.level.TerrainId
import culling.FrustumCuller
import vector.Vector3
import app.geometry.matrix.Matrix4
import gl.buffer.VertexIndexMesh
import app.map.Terrain
import app.map.TerrainRenderer
import app.gl.GlTexture
import app.render.shader.TerrainShaderProgram
import app.map.texture.MapModelLoader
import app.map.texture.TileObserver

/**
 * Registered with the tile cache as an observer, so its tile callbacks change node states that
 * culling and drawing also read and write.
 */
class TerrainLayer(
    private val mapView: MapView,
    val terrain: Terrain,
    private val terrainShader: TerrainShaderProgram
) : TileObserver {

    /**
     * Tiles and the colour transformation texture both come from this cache; its callbacks arrive
     * through the TileObserver methods below.
     */
    private val tileCache = MapModelLoader.getTileManager(terrain.bitmapTileSource)

    /**
     * Top-left root tile: its zoom is the lowest level fallbackToParent searches, and its x and y
     * are the origin used by computeTileOffset.
     */
    private val rootIndex: TileIndex = terrain.rootIndices.getTopLeft()

    // One quad tree root per tile of the terrain's root grid
    private val nodes =
        (0 until terrain.rootIndices.getWidth()).flatMap { x ->
            (0 until terrain.rootIndices.getHeight()).map { y ->
                QuadNode(TileIndex(rootIndex.zoom, rootIndex.x + x, rootIndex.y + y))
            }
        }

    init {
        tileCache.addObserver(this)
    }

    /**
     * Null when the terrain has no colour transformation or the cache has not returned one yet;
     * onTextureReady fills it in later.
     */
    private var texture: GlTexture? = terrain.tileColorTransformation?.let {
        tileCache.getTexture(it)
    }

    /**
     * Finds, in each root tree, the node whose index equals the loaded tile's index, then lets
     * assignTile update that node and its descendants.
     */
    private fun markTile(index: TileIndex, tile: Tile<GlTexture>) {
        nodes
            .mapNotNull { it.findNode(index) }
            .forEach { assignTile(index, tile, it) }
    }

    private fun assignTile(index: TileIndex, tile: Tile<GlTexture>, node: QuadNode) {
        // Culled nodes keep no tile; Subdivided nodes pass the tile down to their leaves.
        when (val state = node.state) {
            is QuadNode.NodeState.Culled -> Unit
            is QuadNode.NodeState.Subdivided -> {
                state.children.forEach {
                    assignTile(index, tile, it)
                }
            }

            is QuadNode.NodeState.Drawable2 -> {
                // level counts the zoom steps from the tile up to the node, and the tile replaces
                // the drawn one only if it is at least as close. Example: a zoom 5 node drawing a
                // zoom 3 tile (level 2) takes a new zoom 4 tile (level 1) but ignores a zoom 2
                // tile (level 3).
                val level = node.tileIndex.zoom - index.zoom
                if (level <= state.level) {
                    node.state =
                        QuadNode.NodeState.Drawable2(tile, index.getOffset(node.tileIndex), level)
                }
            }
        }
    }

    /**
     * Depth-first walk that draws only Drawable2 leaves; Culled branches draw nothing, and
     * Subdivided nodes draw nothing themselves.
     */
    private fun drawTree(context: MapViewFrameContext, mesh: VertexIndexMesh, node: QuadNode) {
        when (val state = node.state) {
            is QuadNode.NodeState.Culled -> Unit
            is QuadNode.NodeState.Subdivided -> {
                state.children.forEach {
                    drawTree(context, mesh, it)
                }
            }

            is QuadNode.NodeState.Drawable2 -> drawDrawable(context, mesh, node.tileIndex, state)
        }
    }

    private fun drawDrawable(
        context: MapViewFrameContext,
        mesh: VertexIndexMesh,
        index: TileIndex,
        state: QuadNode.NodeState
    ) {
        if (state is QuadNode.NodeState.Drawable2) {
            val tile = state.openGlTextureTile

            // Tiles that are not filled are skipped, leaving the node blank for this frame.
            if (tile.isFilled) {
                // Offset and scale place the shared mesh on this node's square. The texture matrix
                // maps it into the part of the borrowed ancestor tile that covers the node.
                val (offset, scale) = computeTileOffset(index)
                terrainShader.setVector2Uniform(terrainShader.tilePositionOffset, offset)
                terrainShader.setUniform1f(terrainShader.tilePositionScale, scale)
                terrainShader.setMatrix3Uniform(terrainShader.textureTransformationMatrix, state.transform.matrixData)
                // 0 keeps colour; 1 would switch the shader to grayscale.
                terrainShader.setUniform1i(terrainShader.grayscale, 0)

                // Each optional texture gets its own unit (colour 1, reflection 2, normal 3,
                // lighting 4) and a present flag, so the shader can tell which units hold
                // something for this tile. Unit 0 is left for the colour transformation texture
                // bound in renderTerrain.
                tile.color?.let {
                    glActiveTexture(GL_TEXTURE1)
                    glBindTexture(GL_TEXTURE_2D, it.textureId)
                    terrainShader.setUniform1i(terrainShader.colorTexturePresent, 1)
                    terrainShader.setUniform1i(terrainShader.colorTexture, 1)
                } ?: run {
                    terrainShader.setUniform1i(terrainShader.colorTexturePresent, 0)
                }

                tile.reflection?.let {
                    glActiveTexture(GL_TEXTURE2)
                    glBindTexture(GL_TEXTURE_2D, it.textureId)
                    terrainShader.setUniform1i(terrainShader.reflectionTexturePresent, 1)
                    terrainShader.setUniform1i(terrainShader.reflectionTexture, 2)
                } ?: run {
                    terrainShader.setUniform1i(terrainShader.reflectionTexturePresent, 0)
                }

                tile.normal?.let {
                    glActiveTexture(GL_TEXTURE3)
                    glBindTexture(GL_TEXTURE_2D, it.textureId)
                    terrainShader.setUniform1i(terrainShader.normalTexturePresent, 1)
                    terrainShader.setUniform1i(terrainShader.normalTexture, 3)
                } ?: run {
                    terrainShader.setUniform1i(terrainShader.normalTexturePresent, 0)
                }

                val lighting = tile.lighting
                val lightingIntensity = context.effects.lightingIntensity
                // Lighting needs both the tile's lighting texture and a lighting intensity for the
                // frame; if either is missing, the flag is cleared.
                if (lighting != null && lightingIntensity != null) {
                    glActiveTexture(GL_TEXTURE4)
                    glBindTexture(GL_TEXTURE_2D, lighting.textureId)
                    terrainShader.setUniform1i(terrainShader.lightingTexturePresent, 1)
                    terrainShader.setUniform1i(terrainShader.lightingTexture, 4)
                    terrainShader.setUniform1f(terrainShader.lightingIntensity, lightingIntensity)
                } else {
                    terrainShader.setUniform1i(terrainShader.lightingTexturePresent, 0)
                }

                // Draws the bound mesh's whole index buffer as 16-bit indices, once for each
                // drawable node.
                glDrawElements(GL_TRIANGLES, mesh.getIndexCount(), GL_UNSIGNED_SHORT, 0)

                // Unbinds units 1 to 4 after each tile, so no tile's textures stay bound once its
                // draw is done.
                glActiveTexture(GL_TEXTURE1)
                glBindTexture(GL_TEXTURE_2D, 0)
                glActiveTexture(GL_TEXTURE2)
                glBindTexture(GL_TEXTURE_2D, 0)
                glActiveTexture(GL_TEXTURE3)
                glBindTexture(GL_TEXTURE_2D, 0)
                glActiveTexture(GL_TEXTURE4)
                glBindTexture(GL_TEXTURE_2D, 0)
            }
        }
    }

    /**
     * Holds this layer's monitor only for the cache lookup, not for the node-state changes that
     * use its result.
     */
    @Synchronized
    private fun findTile(index: TileIndex): Tile<GlTexture>? = tileCache.getTile(index)

    /**
     * Offset is the tile's position, counted in tiles of its own zoom, from the root's top-left
     * tile at that zoom; scale is 2 raised to the zoom difference from the root. Example: root
     * zoom 2 and an index at zoom 4 with x 6, where rootIndex.withZoom(4) has x 4, give offset x 2
     * and scale 1 shl 2 = 4.
     */
    private fun computeTileOffset(index: TileIndex): Pair<Vector2, Float> {
        val rootTile = rootIndex.withZoom(index.zoom)
        val offset = Vector2(
            (index.x - rootTile.x).toFloat(),
            (index.y - rootTile.y).toFloat()
        )
        val scale = (1 shl (index.zoom - rootIndex.zoom)).toFloat()
        return Pair(offset, scale)
    }

    private fun markCulled(node: QuadNode) {
        node.state = QuadNode.NodeState.Culled
    }

    // Walks up the zoom levels until a loaded ancestor tile is found; if none is, an empty tile is used
    private fun fallbackToParent(node: QuadNode) {
        // The search starts at the node's own index, so a node whose own tile is loaded gets level
        // 0.
        var parentIndex = node.tileIndex

        do {
            val parentTile = findTile(parentIndex)

            if (parentTile != null) {
                node.state = QuadNode.NodeState.Drawable2(
                    parentTile,
                    parentIndex.getOffset(node.tileIndex),
                    node.tileIndex.zoom - parentIndex.zoom
                )
                return
            }

            // If no tile is found, the loop exits one zoom below the root. Example: with root zoom
            // 2, a zoom 5 node checks zooms 5, 4, 3 and 2 and ends at zoom 1, so the empty tile
            // gets level 4, which any ancestor tile later passed to assignTile at zoom 1 or above
            // will replace.
            parentIndex = parentIndex.withZoom(parentIndex.zoom - 1)
        } while (parentIndex.zoom >= rootIndex.zoom)

        node.state = QuadNode.NodeState.Drawable2(
            Tile<GlTexture>(),
            parentIndex.getOffset(node.tileIndex),
            node.tileIndex.zoom - parentIndex.zoom
        )
    }

    /**
     * Returns a flat box at the given elevation, in units where one root tile spans 1. Example:
     * offset (2, 1) with tileScale 4 gives min (0.5, 0.25) and max (0.75, 0.5).
     */
    private fun computeBounds(elevation: Float, node: QuadNode): Pair<Vector3, Vector3> {
        val (tileOffset, tileScale) = computeTileOffset(node.tileIndex)
        val scale = 1 / tileScale
        val min =
            Vector3(tileOffset.scale(scale), elevation)
        val max = min.plus(Vector3(scale, scale, 0f))
        return Pair(min, max)
    }

    private fun cullChildren(
        frustum: FrustumCuller,
        elevation: Float,
        maxLevel: Int,
        screenSizeThreshold: Float,
        matrix: Matrix4,
        displaySize: Vector2,
        node: QuadNode
    ) {
        // subdivide replaces the node's state with four new Culled children, so cullNode decides
        // each child afresh and any tile the node was drawing is dropped.
        node.subdivide().forEach { subNode ->
            cullNode(frustum, elevation, maxLevel, screenSizeThreshold, matrix, displaySize, subNode)
        }
    }

    // True when the node is below the maximum level and one of its edges, projected to the screen, is longer than the threshold
    private fun exceedsScreenSize(
        node: QuadNode,
        maxLevel: Int,
        screenSizeThreshold: Float,
        matrix: Matrix4,
        displaySize: Vector2,
        min: Vector3,
        max: Vector3
    ): Boolean {
        return when {
            // Nodes at or beyond maxLevel are never split, which limits how deep the tree grows.
            node.tileIndex.zoom >= maxLevel -> false

            else -> {
                // The corners go around the box in order; the last one uses max.z, which equals
                // min.z because computeBounds gives both corners the same elevation.
                val corners = listOf(
                    min,
                    Vector3(max.x, min.y, min.z),
                    max,
                    Vector3(min.x, max.y, max.z)
                )
                // Each corner is projected with the camera matrix, reduced to x and y, and scaled
                // by half the display size, so edge lengths come out in pixels when projected
                // coordinates span -1 to 1.
                val screenCorners = corners
                    .map { it.transform(matrix).toVector2().multiply(displaySize).divide(2f) }

                val edgeLengths = listOf(
                    screenCorners[1].minus(screenCorners[0]).length(),
                    screenCorners[2].minus(screenCorners[1]).length(),
                    screenCorners[3].minus(screenCorners[2]).length(),
                    screenCorners[0].minus(screenCorners[3]).length()
                )
                // The longest of the four projected edges decides, so one long edge is enough to
                // split the node.
                edgeLengths.max() > screenSizeThreshold
            }
        }
    }

    /**
     * Updates one node from its previous state. A Culled node that comes into view is split or
     * given a tile. A drawn node that leaves view is culled, and one that is too large is split. A
     * Subdivided node is culled, refined through its existing children, or collapsed back to a
     * single drawn tile.
     */
    private fun cullNode(
        frustum: FrustumCuller,
        elevation: Float,
        maxLevel: Int,
        screenSizeThreshold: Float,
        matrix: Matrix4,
        displaySize: Vector2,
        node: QuadNode
    ) {
        val (min, max) = computeBounds(elevation, node)
        val intersects = frustum.intersects(min, max)

        when (node.state) {
            is QuadNode.NodeState.Culled -> {
                if (intersects) {
                    if (exceedsScreenSize(
                            node,
                            maxLevel,
                            screenSizeThreshold,
                            matrix,
                            displaySize,
                            min,
                            max
                        )
                    ) {
                        cullChildren(
                            frustum,
                            elevation,
                            maxLevel,
                            screenSizeThreshold,
                            matrix,
                            displaySize,
                            node
                        )
                    } else {

                        // Visible and small enough, so it draws its own tile or the nearest loaded
                        // ancestor's.
                        fallbackToParent(node)
                    }
                }
            }

            is QuadNode.NodeState.Drawable2 -> {
                when {
                    // Culling drops the tile reference, so the node goes through fallbackToParent
                    // again when it comes back into view.
                    !intersects -> markCulled(node)
                    exceedsScreenSize(
                        node,
                        maxLevel,
                        screenSizeThreshold,
                        matrix,
                        displaySize,
                        min,
                        max
                    ) -> {
                        cullChildren(
                            frustum,
                            elevation,
                            maxLevel,
                            screenSizeThreshold,
                            matrix,
                            displaySize,
                            node
                        )
                    }

                    else -> Unit
                }
            }

            is QuadNode.NodeState.Subdivided -> {
                when {
                    // Culling a Subdivided node discards its whole subtree at once.
                    !intersects -> {
                        markCulled(node)
                    }

                    exceedsScreenSize(
                        node,
                        maxLevel,
                        screenSizeThreshold,
                        matrix,
                        displaySize,
                        min,
                        max
                    ) -> {
                        // Existing children keep their states, so nodes already drawing a tile are
                        // checked again rather than rebuilt.
                        val subdividedNode = node.state as QuadNode.NodeState.Subdivided
                        subdividedNode.children.forEach { subNode ->
                            cullNode(
                                frustum,
                                elevation,
                                maxLevel,
                                screenSizeThreshold,
                                matrix,
                                displaySize,
                                subNode
                            )
                        }
                    }

                    else -> {
                        // Collapses the node: its children are dropped and it draws one tile,
                        // searched from its own index upward.
                        fallbackToParent(node)
                    }
                }
            }
        }
    }

    /**
     * Builds the frustum from the same matrix used for screen projection and updates every root
     * tree; render calls it before renderTerrain so the drawn states match this frame's camera.
     */
    fun updateCulling(
        maxLevel: Int,
        cameraPositionProjectionMatrix: Matrix4,
        displaySize: Vector2,
        screenSizeThreshold: Float,
        elevation: Float
    ) {
        val frustum = FrustumCuller(cameraPositionProjectionMatrix)
        nodes.forEach { node ->
            cullNode(frustum, elevation, maxLevel, screenSizeThreshold, cameraPositionProjectionMatrix, displaySize, node)
        }
    }

    fun renderTerrain(
        terrainId: TerrainId,
        terrainTileMesh: VertexIndexMesh,
        mapViewFrameContext: MapViewFrameContext,
        elevation: Float,
        alpha: Float,
        mixColor: Color4
    ) {
        // The program and mesh are bound first because the attribute pointers and uniforms set
        // below act on whatever is bound.
        terrainShader.use()
        terrainTileMesh.bind()

        // Each vertex holds a position (2 floats) followed by a texture coordinate (2 floats)
        glEnableVertexAttribArray(terrainShader.positionAttribute)
        // A stride of 16 bytes is four 4-byte floats; the texture coordinate starts 8 bytes in,
        // after the two position floats.
        glVertexAttribPointer(
            terrainShader.positionAttribute,
            2,
            GL_FLOAT,
            false,
            16,
            0
        )
        glEnableVertexAttribArray(terrainShader.textureCoordinateAttribute)
        glVertexAttribPointer(
            terrainShader.textureCoordinateAttribute,
            2,
            GL_FLOAT,
            false,
            16,
            8
        )

        terrainShader.setFloatArray4Uniform(
            terrainShader.backgroundColor,
            Color4(terrain.mapBackgroundColor).values
        )
        terrainShader.setUniform1f(terrainShader.tilePositionZPosition, elevation)
        terrainShader.setUniform1f(terrainShader.alpha, alpha)
        terrainShader.setFloatArray4Uniform(terrainShader.mixColor, mixColor.values)
        terrainShader.setMatrix4Uniform(
            terrainShader.viewProjectionMatrix,
            mapViewFrameContext.cameraPositionProjectionMatrix.matrixData
        )
        terrainShader.setMatrix4Uniform(
            terrainShader.inverseViewMatrix,
            mapViewFrameContext.cameraPosition.cameraPositionMatrixInverse.matrixData
        )

        val textureId = texture?.textureId
        val colorTransformationPhase = mapViewFrameContext.effects.colorTransformationPhase


        // The colour transformation applies only to the Default terrain, and only when both the
        // texture and the frame's phase exist; it uses unit 0, which per-tile drawing leaves
        // alone.
        if (terrainId is TerrainId.Default && textureId != null && colorTransformationPhase != null) {
            glActiveTexture(GL_TEXTURE0)
            glBindTexture(GL_TEXTURE_2D, textureId)
            terrainShader.setUniform1i(terrainShader.colorTransformationTexturePresent, 1)
            terrainShader.setUniform1i(terrainShader.colorTransformationTexture, 0)
            terrainShader.setUniform1f(
                terrainShader.colorTransformationPhase,
                colorTransformationPhase
            )
        } else {
            terrainShader.setUniform1i(terrainShader.colorTransformationTexturePresent, 0)
        }

        nodes.forEach { node ->
            drawTree(mapViewFrameContext, terrainTileMesh, node)
        }


        // Restores GL state so later drawing starts with these attributes disabled and nothing
        // bound on unit 0.
        glDisableVertexAttribArray(terrainShader.positionAttribute)
        glDisableVertexAttribArray(terrainShader.textureCoordinateAttribute)
        glActiveTexture(GL_TEXTURE0)
        glBindTexture(GL_TEXTURE_2D, 0)
        terrainTileMesh.unbind()
    }

    fun render(
        terrainId: TerrainId,
        mapViewFrameContext: MapViewFrameContext,
        terrainTileMesh: VertexIndexMesh,
        elevation: Float,
        alpha: Float,
        mixColor: Color4
    ) {
        // The terrain's tileSize serves as the pixel threshold, so a node splits once one of its
        // projected edges is longer than one tile.
        updateCulling(
            terrain.maxZoomLevel,
            mapViewFrameContext.cameraPositionProjectionMatrix,
            mapViewFrameContext.mapViewContext.viewSize,
            terrain.tileSize,
            elevation,
        )

        renderTerrain(
            terrainId,
            terrainTileMesh,
            mapViewFrameContext,
            elevation,
            alpha,
            mixColor,
        )
    }

    /**
     * Stores the colour transformation texture and asks for a redraw so the next frame uses it;
     * the renderer argument is not used.
     */
    override fun onTextureReady(
        tileColorTransformation: TerrainRenderer,
        openGLTexture: GlTexture
    ) {
        texture = openGLTexture
        mapView.postRedraw()
    }

    /**
     * Upgrades the nodes that can use the new tile, then asks for a redraw; Culled nodes, and
     * nodes findNode does not reach, are left alone and can get the tile later through
     * fallbackToParent.
     */
    override fun onTileReady(
        tileIndex: TileIndex,
        openGlTextureTile: Tile<GlTexture>
    ) {
        markTile(tileIndex, openGlTextureTile)
        mapView.postRedraw()
    }
}
