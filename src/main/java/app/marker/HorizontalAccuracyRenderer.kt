/*
 * Draws a translucent accuracy circle around a geographic position. draw turns the position and an
 * edge point derived from it into tile-space vertices. updateUniforms then uses their distance
 * twice: as the world-space scale of a square mesh, and, converted to pixels, as the circle radius
 * the shader draws. Around the draw call the order is fixed: program in use, mesh bound, attribute
 * enabled and uniforms set, then the attribute disabled and the mesh unbound.
 */
package app.marker

import android.content.Context

internal class HorizontalAccuracyRenderer(
    garbageCollector: memory.GarbageCollector,
    context: Context
) {

    private val componentsPerVertex: Int = 2
    private val stride: Int = componentsPerVertex * 4

    /**
     * Square from -1 to 1 on both axes, centered on the origin, so scaling it by the radius makes
     * it just enclose a circle of that radius.
     */
    private val mesh = gl.buffer.VertexIndexMesh(
        garbageCollector,
        floatArrayOf(
            -1f, 1f,
            -1f, -1f,
            1f, -1f,
            1f, 1f
        ),
        shortArrayOf(
            0, 1, 2,
            0, 2, 3
        )
    )

    private val shader: app.render.shader.HorizontalAccuracyProgram by com.pelvirel.maplayr.model.utils.UnsyncronizedLazy {
        // Failures of the five shader exception types are logged; every exception is rethrown, so
        // construction failures reach the caller.
        try {
            app.render.shader.HorizontalAccuracyProgram(context)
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

    private val displayDensity = context.resources.displayMetrics.density
    private val attributeCount = 2
    /**
     * Border width of two density units: at a density of 3 the shader receives 6.
     */
    private val strokeWidth = 2 * displayDensity

    /**
     * Translucent fill with alpha 0.15; the border below uses alpha 0.8.
     */
    private val fillColor: com.pelvirel.maplayr.model.color.Color4 =
        com.pelvirel.maplayr.model.color.Color4(0f, 0.47843137f, 1f, 0.15f)

    private val strokeColor: com.pelvirel.maplayr.model.color.Color4 =
        com.pelvirel.maplayr.model.color.Color4(1f, 1f, 1f, 0.8f)

    private fun enableAttribute() {
        android.opengl.GLES20.glEnableVertexAttribArray(shader.positionLocation)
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
        edgePosition: vector.Vector3,
        centerPosition: vector.Vector3
    ) {
        // Radius in world units, taken as the length of the vector from center to edge.
        val radius = edgePosition.minus(centerPosition).length()

        val modelMatrix = app.geometry.matrix.Matrix4
            .translate(centerPosition)
            .multiply(app.geometry.matrix.Matrix4.uniformScale(radius))
        shader.setMatrix4Uniform(shader.modelMatrixLocation, modelMatrix.matrixData)
        shader.setMatrix4Uniform(
            shader.viewProjectionMatrixLocation,
            mapViewFrameContext.cameraPositionProjectionMatrix.matrixData
        )
        shader.setFloatArray4Uniform(shader.circleColorLocation, fillColor.values)
        shader.setFloatArray4Uniform(shader.borderColorLocation, strokeColor.values)
        shader.setUniform1f(shader.borderWidthPixelsLocation, strokeWidth)
        // Converts the world radius to pixels by dividing by worldScale and multiplying by
        // density: radius 40, worldScale 0.5 and density 2 give 160.
        shader.setUniform1f(
            shader.radiusPixelsLocation,
            displayDensity * radius / mapViewFrameContext.worldScale
        )
    }

    fun draw(
        mapViewFrameContext: com.pelvirel.maplayr.MapViewFrameContext,
        geographicCoordinate: com.pelvirel.maplayr.model.coordinate.GeographicCoordinate,
        accuracyDegrees: Double
    ) {
        val position = com.pelvirel.maplayr.model.coordinate.GeographicCoordinate(
            geographicCoordinate.latitude,
            geographicCoordinate.longitude
        )
        // The edge point comes from destination with the accuracy and 90.0; only its distance from
        // the center is used later, so its direction does not change the drawn circle.
        val edgePosition = position.destination(accuracyDegrees, 90.0)

        // Both points go through the same geographicToTileVertex call at height 0, so their distance is measured in
        // one space.
        val centerWorldPosition = mapViewFrameContext.mapViewContext.map.geographicToTileVertex(position, 0f)
        val edgeWorldPosition = mapViewFrameContext.mapViewContext.map.geographicToTileVertex(edgePosition, 0f)
        shader.use()
        mesh.bind()
        enableAttribute()
        updateUniforms(mapViewFrameContext, edgeWorldPosition, centerWorldPosition)
        drawElements()
        disableAttribute()
        mesh.unbind()
    }
}
