package gl.buffer

import android.opengl.GLES20
import app.util.ResettableLazy
import render.TextureUploader
import java.nio.ByteBuffer
import java.nio.ByteOrder

class IndexBuffer(private val indexArrayData: ShortArray) {
    /**
     * The GL buffer is created and filled on the first read of ebo, so that read needs a current
     * GL context.
     */
    private val eboLazy: ResettableLazy<IndexBuffer, Int> = ResettableLazy({
        val args = TextureUploader.createIntBuffer(1)
        GLES20.glGenBuffers(1, args)
        val ebo = args.get(0)

        // Bind the newly generated index buffer object
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, ebo)


        // allocate a direct byte buffer that holds the index data.
        // Every index is a short of 2 bytes, so the total size is the size of the short array * 2.
        val indexBuffer = ByteBuffer.allocateDirect(indexArrayData.size * Short.SIZE_BYTES)
        // GL reads the bytes as native-order shorts, so the buffer must use native order.
        indexBuffer.order(ByteOrder.nativeOrder())
        val indexByteBuffer = indexBuffer.asShortBuffer()
        indexByteBuffer.put(indexArrayData)
        // Rewind so glBufferData reads from the first index. For example, 6 indices give 12 bytes.
        indexByteBuffer.position(0)


        GLES20.glBufferData(
            GLES20.GL_ELEMENT_ARRAY_BUFFER,
            indexArrayData.size * Short.SIZE_BYTES,
            indexByteBuffer, GLES20.GL_STATIC_DRAW
        )

        // as soon as the data has been copied, unbind the buffer.
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0)

        ebo
    }, { eboToDelete: Int ->
        GLES20.glDeleteBuffers(1, intArrayOf(eboToDelete), 0)
    })

    private val ebo: Int by eboLazy

    fun getEbo2(): Int {
        return ebo
    }


    fun release() {
        eboLazy.reset()
    }
}
