/*
 * Computes walking directions on a path network graph and turns them into map polylines. Start and
 * destination locations are snapped to the graph's closest vertices, and the destination with the
 * shortest path distance is chosen. Each edge of the resulting path is drawn as a cubic Bézier
 * curve sampled at five points. getDirectionsPath does this twice, once allowing stairs and once
 * avoiding them, and wraps the outcomes in a PossiblePaths object that picks between them.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.map.utils;

import android.graphics.Color;

import cynelia.com.occasio.io.types.data.individual.AbstractLocation;
import cynelia.com.occasio.io.types.data.individual.Location;
import cynelia.com.occasio.ui.presentation.interface_objects.views.map.utils.paths.Edge;
import cynelia.com.occasio.ui.presentation.interface_objects.views.map.utils.paths.Path;
import cynelia.com.occasio.ui.presentation.interface_objects.views.map.utils.paths.PathNetworkGraph;
import cynelia.com.occasio.ui.presentation.interface_objects.views.map.utils.paths.Vertex;
import cynelia.com.occasio.utils.DisplayUtils;

import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MapManager {
	public static final float WALKING_SPEED_MTRS = 1.1f;//mt/sec, ~4Km/hour
	/**
	 * Polyline width in pixels, converted once from 5 dp when the class loads.
	 */
	private static final int DIRECTIONS_PATH_LINE_WIDTH = DisplayUtils.dpToPixels(5);
	private static final String TAG = "MapManager";

	/**
	 * Cubic Bernstein weights with the parameter reversed. weight3 applies to the start vertex, so
	 * percent 1 yields v1 and percent 0 yields v2. At 0.5 the weights are 0.125, 0.375, 0.375 and
	 * 0.125.
	 */
	private static double bernsteinWeight3(double percent) {
		return percent * percent * percent;
	}

	private static double bernsteinWeight2(double percent) {
		return 3 * percent * percent * (1 - percent);
	}

	private static double bernsteinWeight1(double percent) {
		return 3 * percent * (1 - percent) * (1 - percent);
	}

	private static double bernsteinWeight0(double percent) {
		return (1 - percent) * (1 - percent) * (1 - percent);
	}

	private static LatLng getBezier(final AbstractLocation v1, final AbstractLocation c1, final AbstractLocation c2, final AbstractLocation v2, double percent) {
		return new LatLng(
				v1.getLat() * bernsteinWeight3(percent) + c1.getLat() * bernsteinWeight2(percent) + c2.getLat() * bernsteinWeight1(percent) + v2.getLat() * bernsteinWeight0(percent),
				v1.getLng() * bernsteinWeight3(percent) + c1.getLng() * bernsteinWeight2(percent) + c2.getLng() * bernsteinWeight1(percent) + v2.getLng() * bernsteinWeight0(percent)
		);
	}

	private static List<LatLng> getBezierCurve(final AbstractLocation v1, final AbstractLocation c1, final AbstractLocation c2, final AbstractLocation v2) {
		final List<LatLng> pointOnCurve = new ArrayList<>();

		pointOnCurve.add(v1.getLatLng());

		// Steps of 0.25 are exact in binary, so the loop runs for 0.75, 0.5 and 0.25. That gives
		// five points in order from v1 to v2, with the exact endpoints added around them.
		for (double percent = 0.75; percent >= 0.25; percent -= 0.25) {
			pointOnCurve.add(getBezier(v1, c1, c2, v2, percent));
		}

		pointOnCurve.add(v2.getLatLng());

		return pointOnCurve;
	}

	public static class ClosestLocation {
		private final Location location;
		private final Vertex vertex;

		public Location getActualLocation() {
			return location;
		}

		public Vertex getClosestVertex() {
			return vertex;
		}

		private ClosestLocation(final Location location, Vertex vertex) {
			this.location = location;
			this.vertex = vertex;
		}
	}

	public static class Directions {
		public final PolylineOptions path;
		public final int distanceMeters;
		public final int walkInSeconds;
		public final Location toLocation;

		public Directions(PolylineOptions path, final double distanceMeters, final Location toLocation) {
			this.path = path;
			this.distanceMeters = (int) distanceMeters;

			// Rounded from the untruncated distance at 1.1 m/s, so 110 m gives 100 seconds.
			walkInSeconds = (int) Math.round(distanceMeters / WALKING_SPEED_MTRS);
			this.toLocation = toLocation;
		}

		public LatLngBounds getLatLngBounds() {
			final LatLngBounds.Builder builder = new LatLngBounds.Builder();

			for (final LatLng point : path.getPoints()) {
				builder.include(point);
			}

			// Also includes the destination, so the bounds cover it even if it lies outside the
			// polyline points.
			builder.include(toLocation.getLatLng());

			return builder.build();
		}

		/**
		 * Two Directions are equal when their truncated distances match and every polyline point
		 * matches in order. Walking time and destination are not compared.
		 */
		public boolean isEqual(final Directions otherDirections) {
			if (distanceMeters != otherDirections.distanceMeters) {
				return false;
			}

			final List<LatLng> points = path.getPoints();
			final List<LatLng> otherPoints = otherDirections.path.getPoints();

			if (points.size() != otherPoints.size()) {
				return false;
			}

			for (int i = 0; i < points.size(); ++i) {
				if (!points.get(i).equals(otherPoints.get(i))) {
					return false;
				}
			}

			return true;
		}

		@Override
		public String toString() {
			return "distanceMeters :" + distanceMeters + ", walkInMins : " + walkInSeconds;
		}
	}

	/**
	 * Snaps the start to its closest vertex, chooses the destination with the shortest path
	 * distance, and returns that distance. The stairs flag is passed to both steps.
	 */
	public static double getDistance(final PathNetworkGraph graph, final Location startLocation, final Collection<Location> locations, final boolean canAvoidStairs) {
		final Vertex startVertex = graph.getClosestVertexTo(startLocation);
		final ClosestLocation endLocation = getClosestLocation(graph, startVertex, locations, canAvoidStairs);

		return graph.getPathThroughDistance(startVertex, endLocation.getClosestVertex(), canAvoidStairs);
	}

	/**
	 * Scans the candidates linearly and computes a full path distance for each. The first location
	 * is always accepted and later ones only if strictly shorter, so ties keep the earlier one,
	 * and an empty collection yields null.
	 */
	private static ClosestLocation getClosestLocation(final PathNetworkGraph graph, final Vertex startVertex, final Collection<Location> locations, final boolean canAvoidStairs) {
		double minDistance = Double.MAX_VALUE;

		ClosestLocation closestLocation = null;

		for (final Location location : locations) {
			final Vertex closestEndVertex = graph.getClosestVertexTo(location);

			final double pathThroughDistance = graph.getPathThroughDistance(startVertex, closestEndVertex, canAvoidStairs);

			if (closestLocation == null || pathThroughDistance < minDistance) {
				minDistance = pathThroughDistance;
				closestLocation = new ClosestLocation(location, closestEndVertex);
			}
		}

		return closestLocation;
	}

	/**
	 * Returns null when there is no destination or the graph finds no path. Otherwise each edge
	 * between the actual start and end locations contributes five Bézier points to the polyline.
	 */
	private static Directions getDirections(final PathNetworkGraph graph, final ClosestLocation startClosestLocation, final ClosestLocation endClosestLocation, final boolean canAvoidStairs) {
		if (endClosestLocation == null) {
			return null;
		}

		final List<LatLng> latLngList = new ArrayList<>();
		final Path path = graph.getPathThroughGraph(startClosestLocation.getClosestVertex(), endClosestLocation.getClosestVertex(), canAvoidStairs);

		if (path == null) {
			return null;
		}

		final List<Edge> edges = path.getEdges(startClosestLocation.getActualLocation(), endClosestLocation.getActualLocation());

		for (final Edge edge : edges) {
			latLngList.addAll(getBezierCurve(
					edge.getStartVertex(),
					edge.getControlPoint1(),
					edge.getControlPoint2(),
					edge.getEndVertex()
			));
		}

		// Drawn as a geodesic line with zIndex 10 so it sits above default-z overlays. The
		// distance comes from the path, not from the sampled curve.
		return new Directions(
				new PolylineOptions().width(DIRECTIONS_PATH_LINE_WIDTH).jointType(JointType.DEFAULT).addAll(latLngList).color(Color.parseColor("#3e82f7")).geodesic(true).zIndex(10),
				path.getDistance(),
				endClosestLocation.getActualLocation()
		);
	}

	public static PossiblePaths getDirectionsPath(final PathNetworkGraph graph, final Location startLocation, final Collection<Location> locations) {
		final Vertex startVertex = graph.getClosestVertexTo(startLocation);
		final ClosestLocation startClosestLocation = new ClosestLocation(startLocation, startVertex);

		// A null normal route makes the whole result null, so the stairs-avoiding route is
		// computed only when a normal one exists.
		final Directions normalDirections = getDirections(graph, startClosestLocation, getClosestLocation(graph, startVertex, locations, false), false);

		if (normalDirections == null) {
			return null;
		}

		// The avoiding search chooses its own closest destination, which may differ from the one
		// on the normal route.
		final Directions canAvoidStairsDirections = getDirections(graph, startClosestLocation, getClosestLocation(graph, startVertex, locations, true), true);

		if (canAvoidStairsDirections != null) {
			return new PossiblePaths.CanAvoidUnevenTerrain(normalDirections, canAvoidStairsDirections);
		} else {
			return new PossiblePaths.CanNotAvoidUnevenTerrain(normalDirections);
		}
	}

	/**
	 * Lets the caller choose a route: getDirections(true) asks for the stairs-avoiding route and
	 * false asks for the normal one.
	 */
	public interface PossiblePaths {
		public Directions getDirections(final boolean canAvoidUnevenTerrain);

		public boolean canAvoidUnevenTerrainDirections();

		public boolean areMultipleRoutesAvailable();

		static class CanNotAvoidUnevenTerrain implements PossiblePaths {
			private final Directions normalDirections;

			public CanNotAvoidUnevenTerrain(final Directions normalDirections) {
				this.normalDirections = normalDirections;
			}

			@Override
			public Directions getDirections(final boolean canAvoidUnevenTerrain) {
				// No stairs-avoiding route exists here, so a request for one yields null.
				if (canAvoidUnevenTerrain) {
					return null;
				} else {
					return normalDirections;
				}
			}

			@Override
			public boolean canAvoidUnevenTerrainDirections() {
				return false;
			}

			@Override
			public boolean areMultipleRoutesAvailable() {
				return false;
			}
		}

		static class CanAvoidUnevenTerrain implements PossiblePaths {
			private final Directions normalDirections;
			private final Directions canAvoidUnevenTerrainDirections;

			public CanAvoidUnevenTerrain(final Directions normalDirections, final Directions canAvoidUnevenTerrainDirections) {
				this.normalDirections = normalDirections;
				this.canAvoidUnevenTerrainDirections = canAvoidUnevenTerrainDirections;
			}

			@Override
			public Directions getDirections(final boolean canAvoidStairs) {
				if (canAvoidStairs) {
					return canAvoidUnevenTerrainDirections;
				} else {
					return normalDirections;
				}
			}

			@Override
			public boolean canAvoidUnevenTerrainDirections() {
				return true;
			}

			@Override
			public boolean areMultipleRoutesAvailable() {
				// The two routes count as distinct only when isEqual finds a different distance or
				// polyline.
				return !normalDirections.isEqual(canAvoidUnevenTerrainDirections);
			}
		}
	}
}
