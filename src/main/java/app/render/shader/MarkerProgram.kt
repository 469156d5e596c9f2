/*
 * Builds the location marker shader program and caches its position attribute and its matrix,
 * radius, border and color uniform locations.
 */
package app.render.shader

import android.content.Context
import android.opengl.GLES20

class MarkerProgram(context: Context) : ShaderProgram(
    context,
    "shaders/location_marker/marker_vs.glsl",
    "shaders/location_marker/marker_fs.glsl"
) {
    val positionLocation = GLES20.glGetAttribLocation(programHandle, "aPosition")

    val modelMatrixLocation = GLES20.glGetUniformLocation(programHandle, "uModelMatrix")

    val viewProjectionMatrixLocation =
        GLES20.glGetUniformLocation(programHandle, "uViewProjectionMatrix")

    val radiusPixelsLocation = GLES20.glGetUniformLocation(programHandle, "uRadiusPixels")

    /**
     * This program reads uBorderWidth, not the uBorderWidthPixels name used by
     * HorizontalAccuracyProgram, so the marker shader must declare this exact name.
     */
    val borderWidthLocation = GLES20.glGetUniformLocation(programHandle, "uBorderWidth")

    val circleColorLocation= GLES20.glGetUniformLocation(programHandle, "uCircleColor")

    val borderColorLocation= GLES20.glGetUniformLocation(programHandle, "uBorderColor")
}
