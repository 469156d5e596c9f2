package com.pelvirel.maplayr.model.routes

/**
 * Exceptions thrown when interacting with PathGraph
 * @param msg message string stored in the errorMessage member variable.
 */
class PathGraphException(
    msg: String
) : Exception(msg) {
    /**
     * Holds the same text as the message passed to Exception.
     */
    val errorMessage: String = msg
}
