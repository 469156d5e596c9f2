/*
 * Loads a vertex shader and a fragment shader from app assets, then compiles and links them into
 * an OpenGL ES 2.0 program on construction. Also wraps activating the program and setting its
 * uniforms. Each GL failure throws a specific exception after deleting the GL objects created so
 * far. Subclasses look up locations from programHandle in their own initializers, which run after
 * this init. Every call needs a current GL context on the calling thread.
 */
package app.render.shader

import android.content.Context
import android.opengl.GLES20
import android.util.Log

import com.pelvirel.maplayr.model.geometry.vector.Vector2
import com.pelvirel.maplayr.model.opengl.shader.CompileShaderException
import com.pelvirel.maplayr.model.opengl.shader.CreateProgramException
import com.pelvirel.maplayr.model.opengl.shader.CreateShaderException
import com.pelvirel.maplayr.model.opengl.shader.LinkProgramException
import com.pelvirel.maplayr.model.opengl.shader.ValidateProgramException

open class ShaderProgram(context: Context, vertexShaderPath: String, fragmentShaderPath: String) {
    private val tag = "Shader"

    /**
     * Set once in init to the linked and validated program. Subclass fields and use() rely on it.
     */
    val programHandle: Int

    init {
        // Both sources are read fully as text, and their streams are closed before any GL object
        // is created, so a missing asset throws before any GL work begins.
        val vertexShaderSource =
            context.assets.open(vertexShaderPath).use { inputStream ->
                inputStream.bufferedReader().use {
                    it.readText()
                }
            }
        val fragmentShaderSource =
            context.assets.open(fragmentShaderPath).use { inputStream ->
                inputStream.bufferedReader().use {
                    it.readText()
                }
            }

        val vertexShaderHandle = compileShader(
            GLES20.GL_VERTEX_SHADER,
            vertexShaderSource
        )
        // If the fragment shader fails, the already compiled vertex shader is deleted before
        // rethrowing, since linkProgram's cleanup never runs in that case.
        val fragmentShaderHandle = try {
            compileShader(
                GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource
            )
        } catch (e: Throwable) {
            GLES20.glDeleteShader(vertexShaderHandle)
            throw e
        }
        programHandle = linkProgram(vertexShaderHandle, fragmentShaderHandle)
    }

    private fun compileShader(type: Int, shaderSource: String): Int {
        val shaderName = when (type) {
            GLES20.GL_VERTEX_SHADER -> "Vertex Shader"
            GLES20.GL_FRAGMENT_SHADER -> "Fragment Shader"
            else -> "Unknown Shader"
        }

        // A zero handle means GL could not create the shader. Otherwise the compiled handle is
        // returned through also.
        return GLES20.glCreateShader(type).also { shaderHandle ->
            if (shaderHandle == 0) {
                throw CreateShaderException("Unable to create $shaderName shader object")
            }

            GLES20.glShaderSource(shaderHandle, shaderSource)

            GLES20.glCompileShader(shaderHandle)


            val compileStatus = IntArray(1)
            GLES20.glGetShaderiv(
                shaderHandle,
                GLES20.GL_COMPILE_STATUS, compileStatus, 0
            )


            // A zero status means compilation failed. The log is read before the shader is
            // deleted, because the log belongs to that object.
            if (compileStatus[0] == 0) {
                val infoLog = GLES20.glGetShaderInfoLog(shaderHandle)
                GLES20.glDeleteShader(shaderHandle)
                throw CompileShaderException(
                    "Unable to compile $shaderName shader object: $infoLog"
                )
            }


        }
    }

    /**
     * Creates, links and validates a program from the two shaders and returns its handle. The
     * finally block deletes both shader handles on success and on every failure.
     */
    private fun linkProgram(vertShaderHandle: Int, fragShaderHandle: Int): Int {
        return try {
        GLES20.glCreateProgram().also { progHandle ->

            if (progHandle == 0) {
                throw CreateProgramException("Unable to create program")
            }

            GLES20.glAttachShader(progHandle, vertShaderHandle)

            GLES20.glAttachShader(progHandle, fragShaderHandle)

            GLES20.glLinkProgram(progHandle)


            val link_status = IntArray(1)
            GLES20.glGetProgramiv(progHandle, GLES20.GL_LINK_STATUS, link_status, 0)


            if (link_status[0] == 0) {

                val infoLog = GLES20.glGetProgramInfoLog(progHandle)
                GLES20.glDeleteProgram(progHandle)
                throw LinkProgramException("Shader linking failed: $infoLog")
            }


            // Validation checks the program against the current GL state. Its log is read once and
            // used both in the failure message and in the info log.
            GLES20.glValidateProgram(progHandle)


            val validationParams = IntArray(1)
            GLES20.glGetProgramiv(
                progHandle, GLES20.GL_VALIDATE_STATUS,
                validationParams, 0
            )
            val validationMessage = GLES20.glGetProgramInfoLog(progHandle)


            if (validationParams[0] == 0) {
                GLES20.glDeleteProgram(progHandle)
                throw ValidateProgramException("Unable to validate program: $validationMessage")
            }
            Log.i(tag, "Shader Program Validation Info: $validationMessage")
        }
        } finally {
            // Attached shaders are only flagged here and are freed along with the program.
            GLES20.glDeleteShader(vertShaderHandle)
            GLES20.glDeleteShader(fragShaderHandle)
        }
    }

    /**
     * Must be called before the uniform setters, because glUniform calls apply to the program
     * currently in use.
     */
    fun use() {
        GLES20.glUseProgram(programHandle)
    }


    fun setUniform1f(
        programUniformLocation: Int, value: Float
    ) {
        GLES20.glUniform1f(programUniformLocation, value)
    }


    fun setUniform1i(geometryRepeatLocation: Int, value: Int) {
        GLES20.glUniform1i(geometryRepeatLocation, value)
    }

    fun setVector2Uniform(programUniformLocation: Int, value: Vector2) {
        GLES20.glUniform2f(programUniformLocation, value.x, value.y)
    }

    /**
     * Sends one vec4 taken from the first four floats of value.
     */
    fun setFloatArray4Uniform(programUniformLocation: Int, value: FloatArray) {
        GLES20.glUniform4fv(programUniformLocation, 1, value, 0)
    }

    fun setMatrix3Uniform(
        programUniformLocation: Int, value: FloatArray
    ) {
        // Transpose is false, so value must hold nine floats column by column, the layout that the
        // Matrix3 factories produce.
        GLES20.glUniformMatrix3fv(
            programUniformLocation, 1, false, value, 0
        )
    }

    fun setMatrix4Uniform(
        programUniformLocation: Int, value: FloatArray
    ) {
        // Expects sixteen floats in column-major order, as Matrix4.matrixData holds them.
        GLES20.glUniformMatrix4fv(
            programUniformLocation, 1, false, value, 0
        )
    }
}
