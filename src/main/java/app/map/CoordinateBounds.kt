/*
 * Pairs the top-left and bottom-right corners of one shared type.
 */
package app.map

data class CoordinateBounds<T>(val topLeft: T, val bottomRight: T)
