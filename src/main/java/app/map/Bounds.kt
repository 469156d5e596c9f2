/*
 * Pairs a minimum and a maximum value of one shared type.
 */
package app.map

data class Bounds<T>(val minimum: T, val maximum: T)
