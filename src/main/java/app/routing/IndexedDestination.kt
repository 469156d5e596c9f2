/*
 * Pairs a route destination with the index of its graph vertex.
 */
package app.routing

class IndexedDestination(val index: Int, val destination: RouteDestination)
