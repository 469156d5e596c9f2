/*
 * Draws one subpath's stroke per call with GLES20. The shader program is created on first use, and
 * each subpath's mesh is built once by StrokeGeometry and cached. Each call binds the program and
 * mesh and points two attributes into the interleaved buffer. It then sets the camera matrix and
 * the width, depth and color uniforms, and issues an indexed triangle draw.
 */
package app.path

import android.content.Context
import android.opengl.GLES20
import android.util.Log
import gl.buffer.VertexIndexMesh
import com.pelvirel.maplayr.MapViewFrameContext
import com.pelvirel.maplayr.model.color.Color4
import com.pelvirel.maplayr.model.coordinate.MapPoint
import com.pelvirel.maplayr.model.opengl.shader.CompileShaderException
import com.pelvirel.maplayr.model.opengl.shader.CreateProgramException
import com.pelvirel.maplayr.model.opengl.shader.CreateShaderException
import com.pelvirel.maplayr.model.opengl.shader.LinkProgramException
import com.pelvirel.maplayr.model.opengl.shader.ValidateProgramException
import com.pelvirel.maplayr.model.utils.UnsyncronizedLazy
import memory.GarbageCollector
import app.render.shader.ShapeProgram
import java.util.WeakHashMap

class TerrainRenderer(
    private val garbageCollector: GarbageCollector,
    context: Context,
) {
    /**
     * Shader creation, compile, link and validation failures are logged; every exception, logged
     * or not, is rethrown.
     */
    private val shapeShader by UnsyncronizedLazy {
        try {
            ShapeProgram(context)
        } catch (ex: Exception) {
            if (ex is CreateShaderException || ex is CompileShaderException || ex is CreateProgramException || ex is LinkProgramException || ex is ValidateProgramException) {
                Log.e("MapViewSDKTerrain", ex.message.toString())
            }
            throw ex
        }
    }

    private val positionComponents = 2
    private val uvComponents = 2
    /**
     * Each vertex is four floats, 16 bytes: position, then offset.
     */
    private val stride = (positionComponents + uvComponents) * Float.SIZE_BYTES

    /**
     * A cached mesh is not rebuilt when width, color or the map projection changes. Its entry goes
     * away once the subpath key is no longer strongly reachable.
     */
    private val meshCache = WeakHashMap<Path2.Subpath, VertexIndexMesh>()
    fun draw(
        mapViewFrameContext: MapViewFrameContext,
        subpath: Path2.Subpath,
        strokeWidth: Float,
        mixedStrokeColor: Color4,
        zPosition: Float
    ) {
        fun projection(mapPoint: MapPoint) = with(mapViewFrameContext.mapViewContext.map) { mapPoint.toTileVertex(0f).toVector2() }

        val mesh = meshCache.getOrPut(subpath) {
            StrokeGeometry.buildStrokeMesh(
                garbageCollector = garbageCollector,
                projection = ::projection,
                subpath = subpath,
            )
        }

        shapeShader.use()
        // Binding comes first because the attribute pointers take byte offsets that GL reads
        // against the bound array buffer.
        mesh.bind()

        GLES20.glEnableVertexAttribArray(shapeShader.positionLocation)
        GLES20.glVertexAttribPointer(
            shapeShader.positionLocation,
            positionComponents,
            GLES20.GL_FLOAT,
            false,
            stride,
            0
        )

        GLES20.glEnableVertexAttribArray(shapeShader.widthMultiplicandLocation)
        GLES20.glVertexAttribPointer(
            shapeShader.widthMultiplicandLocation,
            uvComponents,
            GLES20.GL_FLOAT,
            false,
            stride,
            positionComponents * Float.SIZE_BYTES
        )

        shapeShader.setMatrix4Uniform(
            shapeShader.viewProjectionMatrixLocation,
            mapViewFrameContext.cameraPositionProjectionMatrix.matrixData
        )

        // Width is applied here, scaled by worldScale, so one cached mesh serves any stroke width.
        shapeShader.setUniform1f(
            shapeShader.widthLocation,
            strokeWidth * mapViewFrameContext.worldScale
        )

        shapeShader.setUniform1f(
            shapeShader.zPositionLocation,
            zPosition
        )

        shapeShader.setFloatArray4Uniform(
            shapeShader.strokeColorLocation,
            mixedStrokeColor.values
        )

        GLES20.glDrawElements(
            GLES20.GL_TRIANGLES,
            mesh.getIndexCount(),
            GLES20.GL_UNSIGNED_SHORT,
            0
        )

        mesh.unbind()
    }
}
