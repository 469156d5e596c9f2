/*
 * Compiles the bearing indicator shader pair through ShaderProgram and caches the location of each
 * attribute and uniform it uses.
 */
package app.render.shader

import android.content.Context
import android.opengl.GLES20

class BearingIndicatorProgram(context: Context) : ShaderProgram(
    context,
    "shaders/location_marker/bearing_indicator_vs.glsl",
    "shaders/location_marker/bearing_indicator_fs.glsl"
) {
    /**
     * These lookups run after ShaderProgram's init has linked programHandle. A name that the
     * linked shader does not use yields -1.
     */
    val positionLocation = GLES20.glGetAttribLocation(programHandle, "aPosition")

    val modelMatrixLocation = GLES20.glGetUniformLocation(programHandle, "uModelMatrix")

    val viewProjectionMatrixLocation =
        GLES20.glGetUniformLocation(programHandle, "uViewProjectionMatrix")

    val bearingColorLocation = GLES20.glGetUniformLocation(programHandle, "uBearingColor")

    val bearingAccuracyAngleRadiansLocation =
        GLES20.glGetUniformLocation(programHandle, "uBearingAccuracyAngleRadians")
}
