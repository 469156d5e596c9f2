package com.pelvirel.maplayr.model.opengl.shader

/**
 * An exception indicating that a shader could not be compiled.
 * @param message a String message explaining the exception.
 */
class CompileShaderException(
    message: String
) : Exception(message)
