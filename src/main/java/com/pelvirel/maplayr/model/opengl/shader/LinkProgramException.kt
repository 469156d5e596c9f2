package com.pelvirel.maplayr.model.opengl.shader

/**
 * An exception indicating that a program could not be linked.
 * @param message a String message explaining the exception.
 */
class LinkProgramException(
    message: String
) : Exception(message)
