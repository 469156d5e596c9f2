/*
 * Looks up, once at construction, the attribute and uniform locations of a terrain shader program
 * that ShaderProgram builds from one vertex and one fragment shader asset, and exposes each
 * location as a public Int. Kotlin runs the superclass constructor before these property
 * initializers, so programHandle is already set when the lookups run. Drawing code passes these
 * locations to GLES20 attribute-pointer and glUniform calls.
 */
package app.render.shader

import android.content.Context
import android.opengl.GLES20

class TerrainShaderProgram(context: Context) : ShaderProgram(
    context, "shaders/terrain/terrain_vs.glsl", "shaders/terrain/terrain_fs.glsl"
) {
    /**
     * Each lookup returns -1 when the name is not an active variable in the linked program, for
     * example one the GLSL compiler dropped as unused; GLES ignores glUniform calls made with
     * location -1.
     */
    val positionAttribute = GLES20.glGetAttribLocation(programHandle, "aPosition")
    val textureCoordinateAttribute = GLES20.glGetAttribLocation(programHandle, "aTextureCoordinate")

    val inverseViewMatrix = GLES20.glGetUniformLocation(programHandle, "uInverseViewMatrix")
    val viewProjectionMatrix = GLES20.glGetUniformLocation(programHandle, "uViewProjectionMatrix")
    /**
     * A struct uniform's members are looked up by their full dotted name, and each field gets its
     * own location.
     */
    val tilePositionOffset = GLES20.glGetUniformLocation(programHandle, "uTilePosition.offset")
    val tilePositionScale = GLES20.glGetUniformLocation(programHandle, "uTilePosition.scale")
    val tilePositionZPosition = GLES20.glGetUniformLocation(programHandle, "uTilePosition.zPosition")

    val backgroundColor = GLES20.glGetUniformLocation(programHandle, "uBackgroundColor")
    val colorTransformationTexturePresent = GLES20.glGetUniformLocation(programHandle, "uColorTransformationTexturePresent")
    val colorTexturePresent = GLES20.glGetUniformLocation(programHandle, "uColorTexturePresent")
    val reflectionTexturePresent = GLES20.glGetUniformLocation(programHandle, "uReflectionTexturePresent")
    val normalTexturePresent = GLES20.glGetUniformLocation(programHandle, "uNormalTexturePresent")
    val lightingTexturePresent = GLES20.glGetUniformLocation(programHandle, "uLightingTexturePresent")

    /**
     * A sampler uniform takes a texture unit index through glUniform1i, not a texture id.
     */
    val colorTransformationTexture = GLES20.glGetUniformLocation(programHandle, "uColorTransformationTexture")
    val colorTexture = GLES20.glGetUniformLocation(programHandle, "uColorTexture")
    val reflectionTexture = GLES20.glGetUniformLocation(programHandle, "uReflectionTexture")
    val normalTexture = GLES20.glGetUniformLocation(programHandle, "uNormalTexture")
    val lightingTexture = GLES20.glGetUniformLocation(programHandle, "uLightingTexture")

    val colorTransformationPhase = GLES20.glGetUniformLocation(programHandle, "uColorTransformationPhase")
    val lightingIntensity = GLES20.glGetUniformLocation(programHandle, "uLightingIntensity")
    val textureTransformationMatrix = GLES20.glGetUniformLocation(programHandle, "uTextureTransformationMatrix")

    val grayscale = GLES20.glGetUniformLocation(programHandle, "uGrayscale")
    val alpha = GLES20.glGetUniformLocation(programHandle, "uAlpha")
    val mixColor = GLES20.glGetUniformLocation(programHandle, "uMixColor")
}
