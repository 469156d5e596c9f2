/*
 * Builds the shape shader program and caches its position and width multiplicand attributes and
 * its matrix, width, z position and stroke color uniforms.
 */
package app.render.shader

import android.content.Context
import android.opengl.GLES20

class ShapeProgram(context: Context) :
    ShaderProgram(context, "shaders/shapes/shape_vs.glsl", "shaders/shapes/shape_fs.glsl") {

    val positionLocation = GLES20.glGetAttribLocation(programHandle, "aPosition")

    /**
     * This is read per vertex, while uWidth is a single value for the whole draw.
     */
    val widthMultiplicandLocation = GLES20.glGetAttribLocation(programHandle, "aWidthMultiplicand")

    val viewProjectionMatrixLocation =
        GLES20.glGetUniformLocation(programHandle, "uViewProjectionMatrix")

    val widthLocation = GLES20.glGetUniformLocation(programHandle, "uWidth")


    val zPositionLocation = GLES20.glGetUniformLocation(programHandle, "uZPosition")


    val strokeColorLocation = GLES20.glGetUniformLocation(programHandle, "uStrokeColor")
}
