package gl.buffer

import android.opengl.GLES20
import app.util.ResettableLazy
import render.TextureUploader
import java.nio.ByteBuffer
import java.nio.ByteOrder

class VertexBuffer(private val vertexArrayData: FloatArray) {

    /**
     * This runs on the first read of vbo, so that read needs a current GL context.
     */
    private val vboLazy: ResettableLazy<VertexBuffer, Int> = ResettableLazy({
        val args = TextureUploader.createIntBuffer(1)
        GLES20.glGenBuffers(1, args)
        val vbo = args.get(0)

        // Bind the newly generated vertex buffer object
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo)

        // allocate a direct byte buffer that holds the vertex data.
        // Every float takes 4 bytes, so the total size is the size of the float array * 4.
        val vertexBuffer = ByteBuffer.allocateDirect(vertexArrayData.size * Float.SIZE_BYTES)
        // GL reads the bytes as native-order floats, so the buffer must use native order.
        vertexBuffer.order(ByteOrder.nativeOrder())
        val vertexByteBuffer = vertexBuffer.asFloatBuffer()
        vertexByteBuffer.put(vertexArrayData)
        // Rewind so glBufferData reads from the first float. For example, 9 floats give 36 bytes.
        vertexByteBuffer.position(0)

        GLES20.glBufferData(
            GLES20.GL_ARRAY_BUFFER,
            vertexArrayData.size * Float.SIZE_BYTES,
            vertexByteBuffer, GLES20.GL_STATIC_DRAW
        )
        // as soon as the data has been copied, unbind the buffer.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
        vbo
    }) { vboToDelete: Int ->
        GLES20.glDeleteBuffers(1, intArrayOf(vboToDelete), 0)
    }

    fun release() {
        vboLazy.reset();
    }

    /**
     * This is delegated to vboLazy, so the first call to getVbo2 creates and uploads the buffer.
     */
    private val vbo: Int by vboLazy
    fun getVbo2(): Int {
        return vbo;
    }

}
