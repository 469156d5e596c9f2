/*
 * Exception carrying only a message, raised when a map bundle cannot be parsed.
 */
package com.pelvirel.maplayr.model.map

class MapBundleException(msg: String) : Exception(msg)
