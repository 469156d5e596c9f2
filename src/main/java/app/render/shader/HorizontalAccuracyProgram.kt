/*
 * Builds the horizontal accuracy shader program and caches its position attribute and its matrix,
 * radius, border and color uniform locations.
 */
package app.render.shader

import android.content.Context
import android.opengl.GLES20

class HorizontalAccuracyProgram(context: Context) : ShaderProgram(
    context,
    "shaders/location_marker/horizontal_accuracy_vs.glsl",
    "shaders/location_marker/horizontal_accuracy_fs.glsl",
) {
    val positionLocation = GLES20.glGetAttribLocation(programHandle, "aPosition")

    val modelMatrixLocation = GLES20.glGetUniformLocation(programHandle, "uModelMatrix")

    val viewProjectionMatrixLocation =
        GLES20.glGetUniformLocation(programHandle, "uViewProjectionMatrix")

    /**
     * Radius and border width are looked up under names ending in Pixels, so the shader source
     * must declare exactly these names or the lookup returns -1.
     */
    val radiusPixelsLocation = GLES20.glGetUniformLocation(programHandle, "uRadiusPixels")

    val borderWidthPixelsLocation = GLES20.glGetUniformLocation(programHandle, "uBorderWidthPixels")

    val circleColorLocation= GLES20.glGetUniformLocation(programHandle, "uCircleColor")

    val borderColorLocation= GLES20.glGetUniformLocation(programHandle, "uBorderColor")
}
