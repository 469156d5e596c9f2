/*
 * Checks RoutePlanner and the graph types beneath it. The tests plan a route across building
 * levels in the test map and check that avoided flags or one-way edges leave no route. They also
 * check how the last curve is shaped when the destination lies back along it. Points are given in
 * map coordinates and converted with the default projection, because Destination takes a
 * geographic coordinate.
 */
package app.routing

import app.path.Path2.Subpath.Segment.BezierCurve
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
    /**
     * The two points lie 108 apart in x and 105 in y, a straight gap of about 150.6, so the 200
     * expected below is the length along the graph.
     */
    private val upstairs = Destination(projection.toGeographicCoordinate(MapPoint(445378.0, -6800230.0)), TerrainId.Auxiliary("hall-1"))

    @Test
    fun plansARouteAcrossLevelsWithItsLength() {
        val route = Map.load(TestMaps.bundle()).routes!!.planRoute(start, listOf(upstairs))!!

        assertEquals(200.0, route.distance, 1e-9)
        // There is one subpath per terrain: the route starts on the default terrain and ends on
        // hall-1.
        assertEquals(listOf(TerrainId.Default, TerrainId.Auxiliary("hall-1")), route.path.subpaths.map { it.terrainId })
        assertEquals(445378.0, route.endPoint.x, 1e-3)
        assertEquals(-6800230.0, route.endPoint.y, 1e-3)
    }

    @Test
    fun avoidedFlagsAndOneWayEdgesLeaveNoRoute() {
        val planner = Map.load(TestMaps.bundle()).routes!!
        // With stairs avoided, no route to the upper level remains.
        assertNull(planner.planRoute(start, listOf(upstairs), RoutePlanner.RouteOptions(setOf("stairs"))))

        val a = MapPoint(0.0, 0.0)
        val b = MapPoint(10.0, 0.0)
        // A single edge from 0 to 1 of length 10 with isBidirectional false: it can be walked from
        // 0 but not from 1.
        val oneWay = Graph(listOf(GraphVertex(a), GraphVertex(b)), listOf(Edge(0, 1, a, b, 10.0, isBidirectional = false)))
        assertEquals(1, ShortestPathTree(oneWay, 0, RoutePlanner.RouteOptions()).findPath(setOf(1))!!.steps.size)
        assertNull(ShortestPathTree(oneWay, 1, RoutePlanner.RouteOptions()).findPath(setOf(0)))
    }

    @Test
    fun aDestinationBackAlongACurvedLastEdgeLeavesTheVertexAlongThatCurvesStart() {
        val a = MapPoint(0.0, 0.0)
        val b = MapPoint(10.0, 0.0)
        val c = MapPoint(20.0, 0.0)
        val graph = Graph(listOf(GraphVertex(a), GraphVertex(b), GraphVertex(c)),
            listOf(Edge(0, 1, a, b, 10.0), Edge(1, 2, MapPoint(10.0, 10.0), MapPoint(20.0, 10.0), 20.0)))
        fun at(point: MapPoint) = Destination(projection.toGeographicCoordinate(point), TerrainId.Default)
        // (16, 0) snaps to c, so the curve b-c is dropped and the route leaves b upwards, as that curve does
        val last = RoutePlanner(graph, projection).planRoute(at(a), listOf(at(MapPoint(16.0, 0.0))))!!.path.subpaths.last().segments.last() as BezierCurve
        // The control point (10, 6) lies straight above b, the way the b-c curve leaves b. Its
        // height of 6 equals the distance from b to the destination at (16, 0).
        assertEquals(10.0, last.cp1.x, 1e-3)
        assertEquals(6.0, last.cp1.y, 1e-3)
    }
}
