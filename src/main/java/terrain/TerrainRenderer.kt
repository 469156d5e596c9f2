/*
 * Draws the map's terrain layers each frame in zIndex order and interleaves the frame's shapes
 * with them, grouped by elevation. render keeps one TerrainLayer per terrain id, rebuilding it
 * when the map's terrain changes and dropping it once its id is no longer configured. Shape tints
 * are collected per terrain into a BufferedShapes group for the current elevation; bufferShape
 * flushes that group through drawBufferedShapes when the elevation changes, and render flushes the
 * last group. Every layer shares the shader and quad mesh.
 */
package terrain

import android.content.Context
import android.util.Log
import app.path.ShapeDefinition
import app.path.TerrainRenderer as ShapeRenderer
import app.render.shader.TerrainShaderProgram
import app.util.ColorUtils
import com.pelvirel.maplayr.MapView
import com.pelvirel.maplayr.MapViewFrameContext
import com.pelvirel.maplayr.model.color.Color4
import com.pelvirel.maplayr.model.opengl.level.TerrainConfiguration
import com.pelvirel.maplayr.model.opengl.level.TerrainId
import com.pelvirel.maplayr.model.opengl.shader.CompileShaderException
import com.pelvirel.maplayr.model.opengl.shader.CreateProgramException
import com.pelvirel.maplayr.model.opengl.shader.CreateShaderException
import com.pelvirel.maplayr.model.opengl.shader.LinkProgramException
import com.pelvirel.maplayr.model.opengl.shader.ValidateProgramException
import com.pelvirel.maplayr.model.utils.UnsyncronizedLazy
import gl.buffer.VertexIndexMesh
import kotlin.jvm.internal.Ref
import memory.GarbageCollector

class TerrainRenderer(
    garbageCollector: GarbageCollector,
    val context: Context,
    private val mapView: MapView,
) {
    /**
     * Built on first access, when render first creates a TerrainLayer; the five shader build
     * exceptions are logged before being rethrown, and any other exception is only rethrown.
     */
    private val terrainShaderLazy = UnsyncronizedLazy<Any?, TerrainShaderProgram> {
            try {
                TerrainShaderProgram(context)
            } catch (e: Exception) {
                if (
                    e is CreateShaderException ||
                    e is CompileShaderException ||
                    e is CreateProgramException ||
                    e is LinkProgramException ||
                    e is ValidateProgramException
                ) {
                    Log.e("MapSDKTerrainShader", e.message.toString())
                }
                throw e
            }
        }
    private val terrainShader by terrainShaderLazy

    /**
     * A unit square whose texture coordinates equal its positions, drawn as triangles 0-1-2 and
     * 0-2-3; every layer gets it as its tile mesh.
     */
    private val quadMesh = VertexIndexMesh(
        garbageCollector,
        floatArrayOf(
            //TopLeft, x,y,u,v
            0F, 0F, 0F, 0F,
            //BottomLeft, x,y,u,v
            0F, 1F, 0F, 1F,
            //BottomRight, x,y,u,v
            1F, 1F, 1F, 1F,
            //TopRight, x,y,u,v
            1F, 0F, 1F, 0F,
        ),
        shortArrayOf(0, 1, 2, 0, 2, 3)
    )

    /**
     * Terrains sharing one z position, each with the tint and alpha to apply to shapes lying on
     * it.
     */
    private data class BufferedShapes(
        val zPosition: Float,
        val shapeDefinitions: MutableMap<TerrainId, ShapeDefinition>,
    )

    private var shapeRenderer = ShapeRenderer(garbageCollector, context)
    private val loadedTerrains: HashMap<TerrainId, TerrainLayer> = HashMap()

    private fun bufferShape(
        bufferedShapes: Ref.ObjectRef<BufferedShapes?>,
        context: MapViewFrameContext,
        terrainRenderer: TerrainRenderer,
        terrainId: TerrainId,
        zPosition: Float,
        mixColor: Color4,
        alpha: Float,
    ) {
        val shapeDefinition = ShapeDefinition(mixColor, alpha)
        // Only consecutive terrains with equal z share a group: for z 1.0, 1.0, 2.0 the first two
        // are grouped, and the third draws that group at 1.0 before starting a new one at 2.0. A
        // later repeat of an earlier z starts a fresh group.
        if (bufferedShapes.element != null) {
            if (bufferedShapes.element?.zPosition != zPosition) {
                terrainRenderer.drawBufferedShapes(bufferedShapes, context, terrainRenderer)
                bufferedShapes.element =
                    BufferedShapes(
                        zPosition,
                        mutableMapOf(terrainId to shapeDefinition)
                    )
            } else {
                bufferedShapes.element?.shapeDefinitions?.put(
                    terrainId,
                    shapeDefinition
                )
            }
        } else {
            bufferedShapes.element = BufferedShapes(
                zPosition,
                mutableMapOf(terrainId to shapeDefinition)
            )
        }
    }

    private fun drawBufferedShapes(
        bufferedShapes: Ref.ObjectRef<BufferedShapes?>,
        context: MapViewFrameContext,
        terrainRenderer: TerrainRenderer,
    ) {
        val shapeBuffer = bufferedShapes.element ?: return
        // Shapes are walked per subpath, and only subpaths on a terrain in this group are drawn,
        // all at the group's z.
        for (shape in context.shapes) {
            for (subpath in shape.path.subpaths) {
                val terrain = shapeBuffer.shapeDefinitions[subpath.terrainId] ?: continue
                // Each RGB channel goes through ColorUtils.lerp with the shape channel, the
                // terrain's mix channel and the mix alpha; alpha multiplies, so shape alpha 0.8
                // with terrain alpha 0.5 gives 0.4.
                val color = Color4(
                    ColorUtils.lerp(
                        shape.color.red,
                        terrain.mixColor.red,
                        terrain.mixColor.alpha
                    ),
                    ColorUtils.lerp(
                        shape.color.green,
                        terrain.mixColor.green,
                        terrain.mixColor.alpha
                    ),
                    ColorUtils.lerp(
                        shape.color.blue,
                        terrain.mixColor.blue,
                        terrain.mixColor.alpha
                    ),
                    shape.color.alpha * terrain.alpha,
                )
                terrainRenderer.shapeRenderer.draw(
                    context,
                    subpath,
                    shape.strokeWidth,
                    color,
                    shapeBuffer.zPosition,
                )
            }
        }
    }

    fun render(mapViewFrameContext: MapViewFrameContext) {
        val bufferedShapes = Ref.ObjectRef<BufferedShapes?>()
        val animation = mapViewFrameContext.animatingTerrainConfigurations.configurations

        // Sorted by zIndex ascending, so lower zIndex terrains are buffered and rendered first;
        // sortedWith is stable, so equal zIndex keeps the configured order.
        val terrainConfigurations = animation.terrainConfigurations
            .sortedWith(TerrainConfigurationComparator())

        for (terrainConfiguration in terrainConfigurations) {
            var layer = loadedTerrains[terrainConfiguration.id]
            // A configured id missing from the map is skipped this frame, but its cached layer
            // stays because the unload step checks configured ids.
            val mapTerrain = mapViewFrameContext.mapViewContext.map.terrains[terrainConfiguration.id]
                ?: continue

            // The comparison uses equals, so a different terrain for the same id gets a fresh
            // layer.
            if (layer == null || layer.terrain != mapTerrain) {
                layer = TerrainLayer(
                    mapView, mapTerrain, terrainShader
                )
                loadedTerrains[terrainConfiguration.id] = layer
            }

            // For example, master elevation 0.25 plus elevation 2 gives z 2.25.
            val zPosition = animation.masterElevation + terrainConfiguration.elevationAboveDefaultTerrain
            // Buffering comes before this layer renders, so a z change draws the previous group's
            // shapes before this terrain.
            bufferShape(
                bufferedShapes,
                mapViewFrameContext, this,
                terrainConfiguration.id,
                zPosition,
                terrainConfiguration.mixColor,
                terrainConfiguration.alpha
            )
            layer.render(
                terrainId = terrainConfiguration.id,
                mapViewFrameContext = mapViewFrameContext,
                terrainTileMesh = quadMesh,
                elevation = zPosition,
                alpha = terrainConfiguration.alpha,
                mixColor = terrainConfiguration.mixColor,
            )
        }

        // Unload unused terrains
        val loadedTerrainKeys = loadedTerrains.keys
        val keys = terrainConfigurations.map { it.id }
        // minus builds a new set, so removing from loadedTerrains below does not change the set
        // being iterated.
        val toDeleteKeys = loadedTerrainKeys.minus(keys.toSet())
        for (terrainId in toDeleteKeys) {
            loadedTerrains.remove(terrainId)
        }

        // Draws the last group, which no later z change flushed.
        drawBufferedShapes(
            bufferedShapes,
            mapViewFrameContext, this
        )
    }

    private class TerrainConfigurationComparator : Comparator<TerrainConfiguration> {
        override fun compare(a: TerrainConfiguration, b: TerrainConfiguration): Int {
            return compareValues(a.zIndex, b.zIndex)
        }
    }
}
