package app.routing

import com.pelvirel.maplayr.TestMaps
import com.pelvirel.maplayr.model.coordinate.MapPoint
import com.pelvirel.maplayr.model.map.Map
import com.pelvirel.maplayr.model.opengl.level.TerrainId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import projection.GeographicProjection

@RunWith(RobolectricTestRunner::class)
class RoutePlannerTest {
    private val projection = GeographicProjection.DefaultProjection
    private val start = Destination(projection.toGeographicCoordinate(MapPoint(445270.0, -6800125.0)), TerrainId.Default)
    private val upstairs = Destination(projection.toGeographicCoordinate(MapPoint(445378.0, -6800230.0)), TerrainId.Auxiliary("hall-1"))

    @Test
    fun plansARouteAcrossLevelsWithItsLength() {
        val route = Map.load(TestMaps.bundle()).routes!!.planRoute(start, listOf(upstairs))!!

        assertEquals(200.0, route.distance, 1e-9)
        assertEquals(listOf(TerrainId.Default, TerrainId.Auxiliary("hall-1")), route.path.subpaths.map { it.terrainId })
        assertEquals(445378.0, route.endPoint.x, 1e-3)
        assertEquals(-6800230.0, route.endPoint.y, 1e-3)
    }

    @Test
    fun avoidedFlagsAndOneWayEdgesLeaveNoRoute() {
        val planner = Map.load(TestMaps.bundle()).routes!!
        assertNull(planner.planRoute(start, listOf(upstairs), RoutePlanner.RouteOptions(setOf("stairs"))))

        val a = MapPoint(0.0, 0.0)
        val b = MapPoint(10.0, 0.0)
        val oneWay = Graph(listOf(GraphVertex(a), GraphVertex(b)), listOf(Edge(0, 1, a, b, 10.0, isBidirectional = false)))
        assertEquals(1, ShortestPathTree(oneWay, 0, RoutePlanner.RouteOptions()).findPath(setOf(1))!!.steps.size)
        assertNull(ShortestPathTree(oneWay, 1, RoutePlanner.RouteOptions()).findPath(setOf(0)))
    }
}
