package com.pelvirel.maplayr.model.opengl.shader

/**
 * An exception indicating that a shader could not be created.
 * @param message a String message explaining the exception.
 */
class CreateShaderException(
    message: String
) : Exception(message)
