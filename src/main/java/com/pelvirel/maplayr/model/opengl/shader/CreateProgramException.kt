package com.pelvirel.maplayr.model.opengl.shader

/**
 * An exception indicating that a program could not be created.
 * @param message a String message explaining the exception.
 */
class CreateProgramException(
    message: String
) : Exception(message)
