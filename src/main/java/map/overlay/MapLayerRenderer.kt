/*
 * Rasterises a Picture of map layers into a bitmap, uploads it as a GL texture and draws it as one
 * blended full-screen quad. The bitmap, its canvas and its texture are kept between frames and
 * refilled in place while the picture size stays the same. When the size changes they are disposed
 * and rebuilt. The shader program is compiled lazily on the first draw, and the cached resources
 * are freed through the garbage collector that the cache entry registers with.
 */
package map.overlay

import memory.GarbageCollector
import memory.GarbageCollectedResource
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Picture
import android.graphics.PorterDuff
import android.opengl.GLES20
import app.render.MapGlRenderer
import app.render.shader.MapLayerProgram
import com.pelvirel.maplayr.model.utils.UnsyncronizedLazy
import gl.buffer.VertexIndexMesh
import render.TextureUploader
import android.util.Log
import com.pelvirel.maplayr.model.opengl.shader.CompileShaderException
import com.pelvirel.maplayr.model.opengl.shader.CreateProgramException
import com.pelvirel.maplayr.model.opengl.shader.CreateShaderException
import com.pelvirel.maplayr.model.opengl.shader.LinkProgramException
import com.pelvirel.maplayr.model.opengl.shader.ValidateProgramException

internal class MapLayerRenderer(private val garbageCollector: GarbageCollector, context: Context) {

    /**
     * Holds one cached layer: the CPU bitmap, the canvas drawing into it and the GL texture built
     * from it, all at the recorded size.
     */
    private class CachedLayerBitmap(
        garbageCollector: GarbageCollector,
        val width: Int, val height: Int, val textureId: Int,
        val bitmap: Bitmap, val canvas: Canvas
    ) : GarbageCollectedResource(garbageCollector) {
        /**
         * Frees both sides of the cache, the GL texture and the bitmap's pixel memory.
         */
        override fun release() {
            TextureUploader.deleteTextures(intArrayOf(textureId))
            bitmap.recycle()
        }
    }

    /**
     * Shader creation is deferred until draw runs, so the program is only compiled once a GL
     * context is current.
     */
    private val shaderLazy = UnsyncronizedLazy<Any?, MapLayerProgram> {
        try {
            MapLayerProgram(context)
        } catch (e: Exception) {
            when (e) {
                is CreateShaderException,
                is CompileShaderException,
                is CreateProgramException,
                is LinkProgramException,
                is ValidateProgramException ->
                    Log.e("MapSDKLocationMarker", e.message.toString())
            }
            // The error is logged only for the listed shader failures, but every exception is
            // rethrown so the renderer never runs without a program.
            throw e
        }
    }

    private val mapLayerShader: MapLayerProgram by shaderLazy

    private val positionComponents = 2
    private val texCoordComponents = 2
    /**
     * Each vertex holds 2 position floats and 2 texture floats of 4 bytes each, so the stride is
     * (2 + 2) * 4 = 16 bytes.
     */
    private val vertexStride = (positionComponents + texCoordComponents) * 4

    // Quad vertex data (triangle-based)
    private val quad = VertexIndexMesh(garbageCollector, floatArrayOf(
        -1.0f, 1.0f,0.0f, 0.0f,
        -1.0f, -1.0f,0.0f, 1.0f,
        1.0f, -1.0f,1.0f, 1.0f,
        1.0f, 1.0f,1.0f, 0.0f
    ), shortArrayOf(0, 1, 2, 0, 2, 3))

    /**
     * Null until the first draw, and replaced whenever the picture size changes.
     */
    private var cachedLayer : CachedLayerBitmap? = null

    /**
     * Must run on the GL thread; it draws the picture over the whole viewport and restores texture
     * and attribute bindings afterwards.
     */
    fun draw(mapLayersPicture : Picture) {
        mapLayerShader.use()

        quad.bind()

        // Position
        GLES20.glEnableVertexAttribArray(mapLayerShader.positionLocation)
        // Positions start at byte 0 of each 16-byte vertex.
        GLES20.glVertexAttribPointer(mapLayerShader.positionLocation, positionComponents, GLES20.GL_FLOAT, false, vertexStride, 0)

        // Texture coordinate
        GLES20.glEnableVertexAttribArray(mapLayerShader.textureCoordinateLocation)
        // Texture coordinates follow the two position floats, so their offset is 2 * 4 = 8 bytes.
        // The quad's v runs from 0 at the top to 1 at the bottom, matching the top-down row order
        // of a bitmap.
        GLES20.glVertexAttribPointer(
            mapLayerShader.textureCoordinateLocation,
            texCoordComponents,
            GLES20.GL_FLOAT,
            false,
            vertexStride,
            positionComponents * 4
        )

        // The sampler reads texture unit 0, which is the unit activated and bound just below.
        mapLayerShader.setUniform1i(mapLayerShader.textureLocation, 0)

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)

        val textureId: Int = cachedLayer?.let {
            // With an unchanged size the existing bitmap is cleared to transparent before
            // redrawing, so nothing from the last frame shows through.
            if (it.width == mapLayersPicture.width && it.height == mapLayersPicture.height) {
                it.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                mapLayersPicture.draw(it.canvas)
                TextureUploader.updateTexture(it.textureId, it.bitmap)
                it.textureId
            } else {
                // A size change makes the old bitmap unusable, so the old texture and bitmap are
                // released before new ones are made at the picture's current size.
                it.dispose()
                val bitmap = Bitmap.createBitmap(mapLayersPicture.width, mapLayersPicture.height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                mapLayersPicture.draw(canvas)
                val textureId = TextureUploader.uploadBitmap(bitmap)
                cachedLayer = CachedLayerBitmap(garbageCollector, mapLayersPicture.width, mapLayersPicture.height, textureId, bitmap, canvas)
                textureId
            }
        } ?: let {
            val bitmap = Bitmap.createBitmap(mapLayersPicture.width, mapLayersPicture.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            mapLayersPicture.draw(canvas)
            val textureId = TextureUploader.uploadBitmap(bitmap)
            cachedLayer = CachedLayerBitmap(garbageCollector, mapLayersPicture.width, mapLayersPicture.height, textureId, bitmap, canvas)
            textureId
        }

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)

        // ONE and ONE_MINUS_SRC_ALPHA blend colours that are already multiplied by alpha, which is
        // how Android ARGB_8888 bitmaps store pixels.
        MapGlRenderer.BlendState.withBlend(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA) {
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, quad.getIndexCount(), GLES20.GL_UNSIGNED_SHORT, 0)
        }

        // Unbinding the texture and disabling both attributes leaves GL state clean for the next
        // renderer.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        GLES20.glDisableVertexAttribArray(mapLayerShader.positionLocation)
        GLES20.glDisableVertexAttribArray(mapLayerShader.textureCoordinateLocation)

        quad.unbind()
    }

}
