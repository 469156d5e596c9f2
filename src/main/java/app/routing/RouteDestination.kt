/*
 * Holds a destination's map position together with the terrain it lies on.
 */
package app.routing

import com.pelvirel.maplayr.model.coordinate.MapPoint
import com.pelvirel.maplayr.model.opengl.level.TerrainId

class RouteDestination(val mapPoint: MapPoint, val terrainId: TerrainId)
