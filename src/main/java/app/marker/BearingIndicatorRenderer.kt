/*
 * Draws a bearing indicator as a quad anchored at a geographic position and rotated to the
 * bearing. draw makes the shader program current, binds the four-vertex mesh, enables the position
 * attribute, uploads uniforms computed from the frame context and the Bearing, issues the indexed
 * draw, then disables the attribute and unbinds the mesh. The program and the mesh belong to the
 * instance and are reused by every draw.
 */
package app.marker

import android.content.Context

internal class BearingIndicatorRenderer(
    garbageCollector: memory.GarbageCollector,
    context: Context
) {

    private val componentsPerVertex: Int = 2
    /**
     * Bytes from one vertex to the next: two floats of four bytes each, so 8.
     */
    private val stride: Int = componentsPerVertex * 4

    /**
     * Two triangles covering x from 0 to 1 and y from -1 to 1, so before rotation the quad starts
     * at the anchor and extends along +x.
     */
    private val mesh = gl.buffer.VertexIndexMesh(
        garbageCollector,
        floatArrayOf(
            0f, 1f,
            0f, -1f,
            1f, -1f,
            1f, 1f
        ),
        shortArrayOf(
            0, 1, 2,
            0, 2, 3
        )
    )

    private val shader: app.render.shader.BearingIndicatorProgram by com.pelvirel.maplayr.model.utils.UnsyncronizedLazy {
        // Failures of the five shader exception types are logged under the marker tag; every
        // exception, logged or not, is rethrown to the caller.
        try {
            app.render.shader.BearingIndicatorProgram(context)
        } catch (e: Exception) {
            if (e is com.pelvirel.maplayr.model.opengl.shader.CreateShaderException ||
                e is com.pelvirel.maplayr.model.opengl.shader.CompileShaderException ||
                e is com.pelvirel.maplayr.model.opengl.shader.CreateProgramException ||
                e is com.pelvirel.maplayr.model.opengl.shader.LinkProgramException ||
                e is com.pelvirel.maplayr.model.opengl.shader.ValidateProgramException
            ) {
                android.util.Log.e("MapSDKLocationMarker", e.message.toString())
            }

            throw e
        }
    }

    /**
     * Quad length in pixels; updateUniforms multiplies it by worldScale to get world units.
     */
    private var pixelRadius: Int = 60

    private val color: com.pelvirel.maplayr.model.color.Color4 =
        com.pelvirel.maplayr.model.color.Color4(0f, 0.47843137f, 1f, 1f)

    private val headingOffsetDegrees: Double = 90.0
    /**
     * Bounds for the accuracy angle sent to the shader: an accuracy of 5 becomes 15, 120 becomes
     * 90, and 40 stays 40 before conversion to radians.
     */
    private val minAngleDegrees: Float = 15f
    private val maxAngleDegrees: Float = 90f

    private fun enableAttribute() {
        android.opengl.GLES20.glEnableVertexAttribArray(shader.positionLocation)
        // Offset 0 is read against the array buffer bound at this moment, so draw binds the mesh
        // before calling this.
        android.opengl.GLES20.glVertexAttribPointer(
            shader.positionLocation, componentsPerVertex, android.opengl.GLES20.GL_FLOAT,
            false, stride, 0
        )
    }

    private fun disableAttribute() {
        android.opengl.GLES20.glDisableVertexAttribArray(shader.positionLocation)
    }

    private fun drawElements() {
        android.opengl.GLES20.glDrawElements(
            android.opengl.GLES20.GL_TRIANGLES, mesh.getIndexCount(),
            android.opengl.GLES20.GL_UNSIGNED_SHORT, 0
        )
    }

    private fun updateUniforms(
        mapViewFrameContext: com.pelvirel.maplayr.MapViewFrameContext,
        geographicCoordinate: com.pelvirel.maplayr.model.coordinate.GeographicCoordinate,
        bearing: Bearing
    ) {
        val position = mapViewFrameContext.mapViewContext.map.geographicToTileVertex(
            com.pelvirel.maplayr.model.coordinate.GeographicCoordinate(
                geographicCoordinate.latitude,
                geographicCoordinate.longitude
            ),
            0f
        )

        // Applied right to left, so each vertex is scaled, then rotated about z by the bearing
        // minus 90 degrees, then moved to the anchor. A bearing of 90 gives no rotation; with
        // pixelRadius 60 and worldScale 0.5, vertex (1, 0) lands 30 units along +x from the
        // anchor.
        val modelMatrix = app.geometry.matrix.Matrix4.translate(position).multiply(
            app.geometry.matrix.Matrix4.rotate(
                vector.Vector3(0f, 0f, 1f),
                Math.toRadians(bearing.bearing - headingOffsetDegrees).toFloat()
            )
        ).multiply(
            app.geometry.matrix.Matrix4.uniformScale(pixelRadius * mapViewFrameContext.worldScale)
        )

        shader.setMatrix4Uniform(shader.modelMatrixLocation, modelMatrix.matrixData)
        shader.setMatrix4Uniform(
            shader.viewProjectionMatrixLocation,
            mapViewFrameContext.cameraPositionProjectionMatrix.matrixData
        )
        shader.setFloatArray4Uniform(shader.bearingColorLocation, color.values)
        shader.setUniform1f(
            shader.bearingAccuracyAngleRadiansLocation,
            Math.max(
                Math.min(bearing.bearingAccuracyDegrees, maxAngleDegrees),
                minAngleDegrees
            ).let { Math.toRadians(it.toDouble()) }.toFloat()
        )
    }

    fun draw(
        mapViewFrameContext: com.pelvirel.maplayr.MapViewFrameContext,
        geographicCoordinate: com.pelvirel.maplayr.model.coordinate.GeographicCoordinate,
        bearing: Bearing
    ) {
        // The program must be current before updateUniforms sets its uniforms.
        shader.use()
        mesh.bind()
        enableAttribute()
        updateUniforms(mapViewFrameContext, geographicCoordinate, bearing)
        drawElements()
        disableAttribute()
        mesh.unbind()
    }
}
