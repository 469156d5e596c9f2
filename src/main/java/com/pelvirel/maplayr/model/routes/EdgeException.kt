package com.pelvirel.maplayr.model.routes

/**
 * Exception indicating a failure in creating an edge.
 * @param msg Exception message.
 */
class EdgeException(
    msg: String
) : Exception(msg)
