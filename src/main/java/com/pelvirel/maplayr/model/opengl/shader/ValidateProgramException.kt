package com.pelvirel.maplayr.model.opengl.shader

/**
 * An exception indicating that a program could not be validated.
 * @param message a String message explaining the exception.
 */
class ValidateProgramException(
    message: String
) : Exception(message)
