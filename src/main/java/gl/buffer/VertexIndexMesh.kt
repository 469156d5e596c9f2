/*
 * Pairs a vertex buffer and an index buffer for indexed drawing, and hooks their cleanup into the
 * GarbageCollectedResource base class. Both GL buffers are created lazily on the first bind, so
 * bind must run while a GL context is current. Release deletes both buffers.
 */
package gl.buffer

import memory.GarbageCollectedResource
import memory.GarbageCollector
import android.opengl.GLES20

class VertexIndexMesh(
    garbageCollector: GarbageCollector,
    vertexData: FloatArray,
    indexData: ShortArray
) : GarbageCollectedResource(garbageCollector) {


    private val indexBuffer: IndexBuffer = IndexBuffer(indexData)
    private val vertexBuffer: VertexBuffer = VertexBuffer(vertexData)
    /**
     * Stored at construction, so the count needs no GL buffer and stays readable after release.
     */
    private val indexCount = indexData.size

    override fun release() {
        vertexBuffer.release()
        indexBuffer.release()
    }

    //access only if gl context is current
    fun bind() {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer.getVbo2())
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer.getEbo2());
    }

    fun getIndexCount(): Int {
        return indexCount
    }

    fun unbind() {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0)
    }


}
