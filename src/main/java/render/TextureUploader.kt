/*
 * Wraps the GL calls that turn bitmaps into 2D textures. uploadBitmap reserves a texture name and
 * fills it through updateTexture, which can also refill an existing name. deleteTextures frees
 * names. Every call acts on whichever GL context is current on the calling thread.
 */
package render

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.IntBuffer

/** Uploads bitmaps as GL textures; a GL context must be current. */
object TextureUploader {

    /**
     * Builds a direct buffer in native byte order, as the GL calls that take a Java buffer
     * require. size counts ints, not bytes.
     */
    fun createIntBuffer(size: Int): IntBuffer =
        ByteBuffer.allocateDirect(size * Int.SIZE_BYTES).order(ByteOrder.nativeOrder()).asIntBuffer()

    fun uploadBitmap(bitmap: Bitmap): Int {
        val names = createIntBuffer(1)
        GLES20.glGenTextures(1, names)
        updateTexture(names.get(0), bitmap)
        return names.get(0)
    }

    fun updateTexture(textureId: Int, bitmap: Bitmap) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        // Only level 0 is filled, and the linear min filter set above needs no mipmaps.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
        // Leaves nothing bound to the 2D target afterwards instead of this texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
    }

    fun deleteTextures(textureIds: IntArray) {
        // An empty array makes no GL call.
        if (textureIds.isNotEmpty()) GLES20.glDeleteTextures(textureIds.size, textureIds, 0)
    }
}
