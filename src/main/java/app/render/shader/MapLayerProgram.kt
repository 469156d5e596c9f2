/*
 * Builds the map layer shader program and caches the locations of its position and texture
 * coordinate attributes and its texture uniform.
 */
package app.render.shader

import android.content.Context
import android.opengl.GLES20

class MapLayerProgram(context: Context) : ShaderProgram(
    context,
    "shaders/map_layer/map_layer_vs.glsl",
    "shaders/map_layer/map_layer_fs.glsl"
) {

    val positionLocation = GLES20.glGetAttribLocation(programHandle, "aPosition")

    val textureCoordinateLocation = GLES20.glGetAttribLocation(programHandle, "aTextureCoordinate")

    val textureLocation = GLES20.glGetUniformLocation(programHandle, "uTexture")
}
