/*
 * Exception subclass that only forwards its message string to Exception.
 */
package com.pelvirel.maplayr.model.opengl.terrain

class GenerateTextureException(
    message: String
) : Exception(message)
