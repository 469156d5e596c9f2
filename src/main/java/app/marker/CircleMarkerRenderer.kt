/*
 * Renders one location marker as a filled circle with a white outline by drawing a small quad
 * through MarkerProgram. draw() runs a fixed sequence: activate the shader, bind the quad mesh,
 * point the position attribute at it, upload the transform, colours, border width and pixel
 * radius, issue the indexed draw, then disable the attribute and unbind the mesh. The shader is
 * built on its first access, which is the first draw() call, while the mesh is created with the
 * renderer.
 */
package app.marker

import memory.GarbageCollector
import android.content.Context
import android.opengl.GLES20.GL_FLOAT
import android.opengl.GLES20.GL_TRIANGLES
import android.opengl.GLES20.GL_UNSIGNED_SHORT
import android.opengl.GLES20.glDisableVertexAttribArray
import android.opengl.GLES20.glDrawElements
import android.opengl.GLES20.glEnableVertexAttribArray
import android.opengl.GLES20.glVertexAttribPointer
import android.util.Log
import app.render.shader.MarkerProgram
import com.pelvirel.maplayr.MapViewFrameContext
import com.pelvirel.maplayr.model.color.Color4
import com.pelvirel.maplayr.model.coordinate.GeographicCoordinate
import com.pelvirel.maplayr.model.opengl.shader.CompileShaderException
import com.pelvirel.maplayr.model.opengl.shader.CreateProgramException
import com.pelvirel.maplayr.model.opengl.shader.CreateShaderException
import com.pelvirel.maplayr.model.opengl.shader.LinkProgramException
import com.pelvirel.maplayr.model.opengl.shader.ValidateProgramException
import com.pelvirel.maplayr.model.utils.UnsyncronizedLazy
import app.geometry.matrix.Matrix4
import gl.buffer.VertexIndexMesh

/**
 * Draws the marker circle: a white border around a filled circle.
 */
class CircleMarkerRenderer(
    garbageCollector: GarbageCollector,
    context: Context
) {
    /**
     * Corners of a 2×2 square centred on the origin, so scaling by s gives a quad spanning ±s;
     * indices 0,1,2 and 0,2,3 split it into two triangles along the 0–2 diagonal, six indices in
     * all.
     */
    private val quadMesh = VertexIndexMesh(
        garbageCollector,
        vertexData = floatArrayOf(
            /* first point x, y */ -1f, 1f,
            /* second point x, y */ -1f, -1f,
            /* third point x, y */ 1f, -1f,
            /* fourth point x, y */ 1f, 1f,
        ),
        indexData = shortArrayOf(
            /* first triangle */
            0, 1, 2,
            /* second triangle */
            0, 2, 3
        )
    )

    private val coordinatesPerVertex = 2
    /**
     * Each vertex is two floats, so the stride is 2 × 4 = 8 bytes with no padding between
     * vertices.
     */
    private val vertexStride = coordinatesPerVertex * Float.SIZE_BYTES

    // Lazy init map marker shader
    private val shader: MarkerProgram by UnsyncronizedLazy {
        try {
            MarkerProgram(context)
        }
        catch (ex: Exception) {
            // Both branches end in a rethrow, so any construction failure propagates out of the
            // first shader access in draw(); the five shader-setup exception types are also logged
            // first, while other exceptions are rethrown unlogged.
            if (ex is CreateShaderException
                || ex is CompileShaderException
                || ex is CreateProgramException
                || ex is LinkProgramException
                || ex is ValidateProgramException
            ) {
                Log.e("MapSDKLocationMarker", ex.message.toString())
            }
            else {
                throw ex
            }
            throw ex
        }
    }

    /// PARAMETERS
    private val markerSizeDp: Int = 15
    /**
     * Radius uniform in physical pixels: 15 dp times screen density, e.g. 15 × 2.0 = 30 px on a
     * density-2 display.
     */
    private val markerSizePx: Float =
        markerSizeDp * context.resources.displayMetrics.density // Size of the marker in pixel
    private val outlineWidth = 0.35f // width of the white border
    private val fillColor = Color4(red = 0f, green = 0.47843137f, blue = 1f, alpha = 1f)
    private val outlineColor = Color4(red = 1f, green = 1f, blue = 1f, alpha = 1f)

    private fun disableVertexAttributes() {
        glDisableVertexAttribArray(shader.positionLocation)
    }

    /**
     * Draws all six quad indices as unsigned shorts, starting at offset 0 of the bound index data.
     */
    private fun drawElements() {
        glDrawElements(
            GL_TRIANGLES,
            quadMesh.getIndexCount(),
            GL_UNSIGNED_SHORT,
            0
        )
    }

    /**
     * Binds the two-float position attribute with stride 8 and offset 0; it runs after
     * quadMesh.bind() in draw() so that it describes the quad's data.
     */
    private fun enableVertexAttributes() {
        glEnableVertexAttribArray(shader.positionLocation)
        glVertexAttribPointer(
            shader.positionLocation,
            coordinatesPerVertex,
            GL_FLOAT,
            false,
            vertexStride,
            0
        )
    }

    /**
     * The quad is placed at the coordinate's tile-space vertex and scaled by markerSizeDp ×
     * worldScale, e.g. 15 × 0.01 = 0.15, making it span ±0.15 world units; the pixel size goes
     * separately to the radius uniform.
     */
    private fun updateUniforms(
        mapViewFrameContext: MapViewFrameContext,
        geographicCoordinate: GeographicCoordinate
    ){
        // Get user marker position
        val markerPositionFloatCoordinates = mapViewFrameContext.mapViewContext.map.geographicToTileVertex(
            GeographicCoordinate(
                latitude = geographicCoordinate.latitude,
                longitude = geographicCoordinate.longitude
            ),
            0f
        )

        /*
        * Translate the quad to the marker position, then scale it by the marker size
        * in world units (translation times scale)
         */
        val modelMatrix = Matrix4
            .translate(markerPositionFloatCoordinates)
            .multiply(
                Matrix4.uniformScale(
                    markerSizeDp * mapViewFrameContext.worldScale
                )
            )

        // Uniform settings
        shader.setMatrix4Uniform(
            shader.modelMatrixLocation,
            modelMatrix.matrixData
        )


        shader.setMatrix4Uniform(
            shader.viewProjectionMatrixLocation,
            mapViewFrameContext.cameraPositionProjectionMatrix.matrixData
        )

        shader.setFloatArray4Uniform(
            shader.circleColorLocation, fillColor.values
        )

        shader.setFloatArray4Uniform(
            shader.borderColorLocation, outlineColor.values
        )

        shader.setUniform1f(
            shader.borderWidthLocation, outlineWidth
        )

        shader.setUniform1f(
            shader.radiusPixelsLocation, markerSizePx
        )
    }

    /**
     * Draw a filled circle with a border.
     * @param mapViewFrameContext Frame context information necessary for drawing.
     * @param geographicCoordinate Circle center geographic position.
     */
    fun draw(
        mapViewFrameContext: MapViewFrameContext,
        geographicCoordinate: GeographicCoordinate
    ){
        // The program must be active before updateUniforms sets its uniforms, and the mesh must be
        // bound before the attribute pointer is set.
        shader.use()
        quadMesh.bind()

        enableVertexAttributes()
        updateUniforms(mapViewFrameContext, geographicCoordinate)

        drawElements()

        // Teardown happens in reverse order of setup, after the draw call has been issued.
        disableVertexAttributes()

        quadMesh.unbind()
    }
}
