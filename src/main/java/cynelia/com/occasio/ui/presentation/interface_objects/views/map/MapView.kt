/*
 * Shows an interactive map and binds the view's properties to a map library view: map data,
 * selected level, user marker, annotations, layers, routes and camera. A location observer feeds
 * currentLocation. One applier block copies that value into currentLocationInBounds when the map
 * contains it, and both the marker block and the route block read that copy. The route block plans
 * a normal and an accessible route and picks one by the shared RoutePreference. setCurrentRoute
 * then stores the pick in currentRoute and publishes its transition points, and a later block
 * draws currentRoute. Camera moves come from the automatic-camera block, the map-zoom observer,
 * the centre property and the my-location button.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.map

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.hardware.GeomagneticField
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import cynelia.com.occasio.R
import cynelia.com.occasio.databinding.MapViewBinding
import cynelia.com.occasio.io.property.AbstractApplier
import cynelia.com.occasio.io.property.ApplierContainer
import cynelia.com.occasio.io.types.PrimitiveWrapper
import cynelia.com.occasio.io.types.any.Struct
import cynelia.com.occasio.io.types.data.individual.Bool
import cynelia.com.occasio.io.types.data.individual.Enumeration
import cynelia.com.occasio.io.types.data.individual.Region
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.io.types.data.individual.map.MapType
import cynelia.com.occasio.io.types.data.individual.map.PathNetwork
import cynelia.com.occasio.javascript.action_bridges.MapZoom
import cynelia.com.occasio.scream.functions.environment.ScreenHeight
import cynelia.com.occasio.scream.functions.string_formatters.FormatDistance
import cynelia.com.occasio.scream.functions.string_formatters.FormatTimeInterval
import cynelia.com.occasio.scream.schema.Container
import cynelia.com.occasio.scream.schema.collections.StaticDefinedCollection
import cynelia.com.occasio.scream.schema.collections.StaticGenericCollection
import cynelia.com.occasio.ui.FragmentLifecycle.MapInterface
import cynelia.com.occasio.ui.dialog.DialogAction
import cynelia.com.occasio.ui.dialog.DialogEvent
import cynelia.com.occasio.ui.dialog.DialogListeners
import cynelia.com.occasio.ui.dialog.DialogManager
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.interface_objects.views.base_views.BaseViewV2Properties
import cynelia.com.occasio.ui.presentation.interface_objects.views.map.RoutePreference.State
import cynelia.com.occasio.ui.presentation.interface_objects.views.map.annotation.MapAnnotation
import cynelia.com.occasio.ui.presentation.interface_objects.views.map.layers.MapAnnotationLayer
import cynelia.com.occasio.ui.presentation.interface_objects.views.map.layers.MapAnnotationLayerProperties
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.FrameLayout
import cynelia.com.occasio.update_notifications.DetailedObserver
import cynelia.com.occasio.update_notifications.DetailedUpdateManager
import cynelia.com.occasio.update_notifications.IUpdatables
import cynelia.com.occasio.update_notifications.IgnoreUpdatables
import cynelia.com.occasio.utils.BearingUpdateManager
import cynelia.com.occasio.utils.DimensionUtils
import cynelia.com.occasio.utils.Location
import cynelia.com.occasio.utils.LocationManager
import cynelia.com.occasio.utils.LocationReporter
import cynelia.com.occasio.utils.MagneticBearing
import com.pelvirel.maplayr.androidLayer.annotation.SelectableMapLayers
import com.pelvirel.maplayr.model.coordinate.GeographicCoordinate
import com.pelvirel.maplayr.model.map.Building
import com.pelvirel.maplayr.model.map.Level
import com.pelvirel.maplayr.model.map.Map
import com.pelvirel.maplayr.model.opengl.colortransformation.ColorTransformationMode
import com.pelvirel.maplayr.model.opengl.level.TerrainId
import com.pelvirel.maplayr.model.opengl.locationmarker.LocationMarker
import com.pelvirel.maplayr.model.routes.Route
import app.gesture2.BuildingFocusListener
import app.marker.Bearing
import projection.GeographicProjection
import app.routing.Destination
import app.routing.RoutePlanner
import app.path.StrokeStyle
import cynelia.com.occasio.io.types.data.individual.Location as Coordinates
import com.pelvirel.maplayr.MapView as MapLayrView
import kotlin.math.roundToInt

/**
 * Each lifecycle callback forwards to MapInterface. All other behaviour is wired up in init
 * through apply blocks, which read properties and containers through the updatables handed to
 * them.
 */
class MapView(parent: Parent, properties: MapViewProperties) : FrameLayout<MapViewProperties>(parent, properties), MapInterface {
    /**
     * Inflating with this view as the root attaches the layout's map, buttons and label here, and
     * the view fields below take their references from this binding.
     */
    private val binding = MapViewBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Kept so onAttachedToWindow can look up the enclosing scroll view each time the view is
     * attached.
     */
    private val oParent: Parent = parent
    /**
     * Holds the latest height from onSizeChanged and starts at 0. The camera block sets no insets
     * and makes no user-track camera move while this is 0 or less.
     */
    private val viewHeight: Container<Int> = object : Container<Int>(0) {
        override fun equals(num: Int?, num2: Int?): Boolean {
            return num == num2
        }
    }
    /**
     * A single marker, added to the map once map data is present. The marker block updates it with
     * coordinate, accuracy and heading, or with three nulls to clear it.
     */
    private val userLocationMarker: LocationMarker = LocationMarker();
    /**
     * Raw device location from locationObserver, seeded with the condition's last location. The
     * equality test reduces to a == b, so two nulls count as equal.
     */
    private val currentLocation: Container<Location> = object : Container<Location>(null) {
        override fun equals(location: Location?, location2: Location?): Boolean {
            return (location == null && location2 == null) || (location != null && location == location2)
        }
    }
    /**
     * Latest compass reading. It is fed only while the user is in bounds, because the marker block
     * adds and removes the observer.
     */
    private val currentMagneticBearing: Container<MagneticBearing> = object : Container<MagneticBearing>(null) {
        override fun equals(magneticBearing: MagneticBearing?, magneticBearing2: MagneticBearing?): Boolean {
            return (magneticBearing == null && magneticBearing2 == null) || (magneticBearing != null && magneticBearing == magneticBearing2)
        }
    }
    /**
     * Copy of currentLocation that is null whenever the map does not contain the location. The
     * marker, route planning, zoom helpers and automatic camera all read this copy instead of the
     * raw location.
     */
    private val currentLocationInBounds: Container<Location> = object : Container<Location>(null) {
        override fun equals(location: Location?, location2: Location?): Boolean {
            return (location == null && location2 == null) || (location != null && location == location2)
        }
    }
    private val locationObserver: DetailedObserver<Location, LocationManager.Condition> = object : DetailedObserver<Location, LocationManager.Condition>() {
        override fun update(location: Location?) {
            currentLocation.setValue(location)
        }
    }
    private val magneticBearingObserver: DetailedObserver<MagneticBearing, BearingUpdateManager.BearingCondition> = object : DetailedObserver<MagneticBearing, BearingUpdateManager.BearingCondition>() {
        override fun update(magneticBearing: MagneticBearing?) {
            currentMagneticBearing.setValue(magneticBearing)
        }
    }
    /**
     * Handles zoom requests posted to properties.mapZoomUpdate. Null parameters and any mode other
     * than Annotations or Route do nothing.
     */
    private val mapZoomObserver: DetailedObserver<MapZoom.Parameters, Void> = object : DetailedObserver<MapZoom.Parameters, Void>() {
        override fun update(parameters: MapZoom.Parameters?) {
            if (parameters != null) {
                when (parameters.mode) {
                    MapZoom.Parameters.Mode.Annotations ->
                        zoomToAnnotations(parameters.animated, parameters.includeUserLocation)
                    MapZoom.Parameters.Mode.Route -> {
                        // The route is read without registering it. A Route request made before
                        // any route has been set is ignored.
                        val optionalValueIgnoringUpdates = currentRoute.getOptionalValueIgnoringUpdates()
                        if (optionalValueIgnoringUpdates != null) {
                            zoomToRoute(optionalValueIgnoringUpdates, parameters.animated, parameters.includeUserLocation)
                        }
                    }
                    else -> {}
                }
            }
        }
    }
    /**
     * Registered with the companion manager, so an override posted through
     * setColorTransformationModeOverride reaches this map's view.
     */
    private val appControlColorTransformationModeObserver: DetailedObserver<ColorTransformationMode, Void> = object : DetailedObserver<ColorTransformationMode, Void>() {
        override fun update(colorTransformationMode: ColorTransformationMode?) {
            mapView.setColorTransformationMode(colorTransformationMode)
        }
    }
    /**
     * Annotation views currently placed on the annotation layer, in creation order. The annotation
     * block diffs this list against properties.annotations, and zoomToAnnotations reads their
     * locations.
     */
    private val currentAnnotations = ArrayList<MapAnnotation>();
    private val routePreference = RoutePreference();
    /**
     * Set from routeMode and true only for automatic. It lets the route block show the
     * route-options button and the first-time choice dialog.
     */
    private var canAskUserForRouteOption: Boolean = false

    private val controlsContainer: RelativeLayout = binding.controlsContainer;
    /**
     * True only when no preference state is stored at construction, so a user who has already
     * chosen is not asked again automatically. It is cleared after the dialog has been shown once.
     */
    private var canShowRouteOptionDialog: Boolean = routePreference.getState(IgnoreUpdatables.CONSTANT) == null
    /**
     * Set when the automatic camera zooms to a route, so later runs without a route stop
     * re-zooming to annotations.
     */
    private var hasDisplayedRoute: Boolean = false
    /**
     * False only until the camera block has run once. The first run picks a different zoom from
     * later runs.
     */
    private var initialCameraMovementPerformed: Boolean = false
    /**
     * Lets the no-accessible-route alert appear at most once per view.
     */
    private var canShowNoAccessibleRouteError: Boolean = true;
    /**
     * Cleared once a route is drawn or the off-map alert is shown, after which
     * showNotOnResortAlert shows nothing.
     */
    private var canShowRouteError: Boolean = true;
    /**
     * Route chosen by the route block through setCurrentRoute. The drawing block, the automatic
     * camera and the Route zoom mode read it.
     */
    private val currentRoute: Container<Route> = object : Container<Route>(null) {
        override fun equals(route: Route?, route2: Route?): Boolean {
            return route == route2
        }
    }

    private val mapView: MapLayrView = binding.mapView;
    private val nativeMyLocationButton: ImageView = binding.myLocationButton;
    private val routeOptionsButton: ImageView = binding.routeOptionsButton;
    private val directionsInfoTextView: DirectionInfoTextView = binding.directionsInfoLabel;

    /**
     * This companion manager is shared by every MapView instance, so one override call reaches
     * every map that has registered its observer.
     */
    companion object {
        private val colorTransformationModeUpdateManager = ColorTransformationModeDetailedUpdateManager()

        /**
         * Posts the mode, or null, to the registered map observers, and each passes it straight to
         * setColorTransformationMode.
         */
        fun setColorTransformationModeOverride(colorTransformationMode: ColorTransformationMode?) {
            colorTransformationModeUpdateManager.postUpdate(colorTransformationMode)
        }

        /**
         * Pairs a level with the building that owns it, since selectBuildingLevel needs both.
         */
        class BuildingAndLevel(val building: Building, val level: Level)

        private class ColorTransformationModeDetailedUpdateManager :
                DetailedUpdateManager<ColorTransformationMode, Void>() {
            /**
             * Accepts any observer regardless of condition. The add and postUpdate overrides only
             * widen visibility to public.
             */
            override fun meetsCondition(condition: Void?, mode: ColorTransformationMode?): Boolean {
                return true;
            }
            public override fun add(detailedObserver: DetailedObserver<ColorTransformationMode, Void>) {
                super.add(detailedObserver);
            }
            public override fun postUpdate(updateData: ColorTransformationMode?) {
                super.postUpdate(updateData);
            }
        }
    }

    init {
        // The options button reopens the choice dialog, which first puts the preference into the
        // Asking state.
        routeOptionsButton.setOnClickListener {
            showUnevenTerrainAlert();
        }

        // Marker block: it depends on currentLocationInBounds and, while in bounds, also on the
        // compass reading.
        apply { _, updatables ->
            val location = currentLocationInBounds.getOptionalValue(updatables);
            if (location !== null) {
                // User is in resort
                nativeMyLocationButton.setVisibility(View.VISIBLE);
                // Added on each run inside bounds and removed in the else branch, so compass
                // updates arrive only while the user is on the map.
                BearingUpdateManager.getInstance()
                    .add(magneticBearingObserver, BearingUpdateManager.BearingCondition());
                val magneticBearing = currentMagneticBearing.getOptionalValue(updatables);
                val coordinate = GeographicCoordinate(
                    location.latitude,
                    location.longitude,
                );
                // A location without accuracy passes null accuracy to the marker.
                var accuracy : Double?= location.accuracy?.let { it.toDouble() };
                var heading: Bearing ?= null;
                if (magneticBearing !== null) {
                    // Altitude 0 and the current time are the inputs for the geomagnetic model's
                    // declination at this coordinate.
                    val geomagneticField = GeomagneticField(
                        location.latitude.toFloat(),
                        location.longitude.toFloat(),
                        0.0f, // altitude
                        System.currentTimeMillis()
                    );
                    val declination = geomagneticField.getDeclination();
                    val fullCircle = 360f;
                    // Adding the declination turns the magnetic reading into a true bearing, and
                    // adding 360 before the modulo keeps small negative sums in range. For
                    // example, magnetic 2 with declination -5 gives (2 - 5 + 360) % 360 = 357, and
                    // 350 with 15 gives 365 % 360 = 5.
                    val bearing = (magneticBearing.bearing + declination + fullCircle) %
                            fullCircle;
                    heading = Bearing(bearing, magneticBearing.accuracy);
                }
                // Heading stays null without a compass reading, so the marker then gets only
                // position and accuracy.
                userLocationMarker.update(coordinate, accuracy, heading);
            } else {
                // User out of resort
                nativeMyLocationButton.setVisibility(View.GONE);
                BearingUpdateManager.getInstance().remove(magneticBearingObserver);
                // Updating with nulls takes the user's position off the marker while out of
                // bounds.
                userLocationMarker.update(null, null, null);
            }
        }

        // Map block: nothing below is set up while getMap returns null. The cast expects the map
        // property to hold a MapType.
        apply { container, updatables ->
            val map = properties.map.getOptionalValue(updatables) as MapType;
            val mapData = map.getMap(updatables)
            if (mapData !== null) {
                mapView.map = mapData;
                mapView.addLocationMarker(userLocationMarker);
                // Seeding currentLocation from the last location before registering the observer
                // gives the bounds check a value before the first update arrives.
                val condition: LocationManager.Condition = LocationManager.Condition.ImmediateCondition();
                currentLocation.setValue(condition.getLastLocation());
                LocationManager.getInstance().add(locationObserver, condition);
                // Bounds block: it recomputes from currentLocation, so leaving the map area nulls
                // currentLocationInBounds and sends the marker and route blocks down their off-map
                // paths.
                container.apply { _, subUpdatables ->
                    val location = currentLocation.getOptionalValue(subUpdatables);
                    if (map.containsLocation(location, subUpdatables)) {
                        currentLocationInBounds.setValue(location);
                    } else {
                        currentLocationInBounds.setValue(null);
                    }
                };
                // Selects the building and level whose level id matches levelId. An unknown or
                // absent id resets the map view instead.
                container.apply(properties.levelId) { levelId: Text? ->
                        val levelIdValue = levelId?.value
                        if (levelIdValue !== null) {
                            val buildingLevel = getBuildingLevel(levelIdValue, mapData);
                            if (buildingLevel !== null) {
                                mapView.selectBuildingLevel(
                                    buildingLevel.building,
                                    buildingLevel.level
                                );
                            } else {
                                mapView.reset();
                            }
                        } else {
                            mapView.reset();
                        }
                };
                // Route block: it first applies routeMode to the shared preference, then plans
                // routes in a nested block that reads the path network, endpoints and levels.
                container.apply { routeContainer, subUpdatables ->
                    val routeMode = properties.routeMode
                        .getOptionalValue(subUpdatables) as Enumeration?;
                    // If a default preference has been set, update the global setting.
                    val currentState = routePreference.getState(IgnoreUpdatables.CONSTANT)

                    if (routeMode !== null) {
                        // Matching ignores case. Disabled forces avoiding uneven terrain and
                        // normal allows it, and both stop the user from being asked. Automatic
                        // keeps an existing Allow or Avoid state, leaves an unset or Asking state
                        // alone and enables asking.
                        when (routeMode.toString().lowercase()) {
                            "disabled" -> {
                                routePreference.setState(State.AvoidUnevenTerrain);
                                canAskUserForRouteOption = false;
                            }
                            "normal" -> {
                                routePreference.setState(State.AllowUnevenTerrain);
                                canAskUserForRouteOption = false;
                            }
                            "automatic" -> {
                                when (currentState) {
                                    State.AllowUnevenTerrain ->
                                        routePreference.setState(State.AllowUnevenTerrain);
                                    State.AvoidUnevenTerrain ->
                                        routePreference.setState(State.AvoidUnevenTerrain);
                                    else -> {}
                                }
                                canAskUserForRouteOption = true;
                            }
                            else -> {
                                // Any other mode string is only logged, so the preference and
                                // asking flag keep their earlier values.
                                Log.e("RouteMode", "Unsupported Route Mode: " + routeMode);
                            }
                        }
                    }
                    routeContainer.apply { _, subSubUpdatables ->
                        val pathNetwork = properties.pathNetwork.getOptionalValue(subSubUpdatables)
                                as PathNetwork?;
                        // No routing happens without a path network, a start coordinate and a
                        // destinations collection; in that case currentRoute keeps its earlier
                        // value.
                        if (pathNetwork != null) {
                            val coordinates = properties.directionsFrom
                                    .getOptionalValue(subSubUpdatables) as Coordinates?
                            val destinations = properties.directionsTo
                                    .getOptionalValue(subSubUpdatables) as StaticDefinedCollection?;
                            if (coordinates !== null && destinations !== null) {
                                val start = GeographicCoordinate(
                                    coordinates.getLatitude(),
                                    coordinates.getLongitude(),
                                );
                                // Level ids resolve through getBuildingLevel, and a missing or
                                // unknown id gives a null level. Every destination shares the same
                                // toLevel.
                                val fromLevel: Level? = levelFromLevelId(
                                    mapData,
                                    (properties.directionsFromLevelId
                                        .getOptionalValue(subSubUpdatables) as Text?)?.value
                                )
                                val toLevel: Level? = levelFromLevelId(
                                    mapData,
                                    (properties.directionsToLevelId
                                        .getOptionalValue(subSubUpdatables) as Text?)?.value
                                )
                                val from = start.let { Destination(it, fromLevel) }
                                val to = destinations.values.map {
                                    // Each destinations item is cast to a Location value.
                                    val coords = it as Coordinates
                                    return@map Destination(
                                        GeographicCoordinate(coords.getLatitude(), coords.getLongitude()), toLevel
                                    )
                                }
                                // Routes are planned only while the user is inside the map.
                                // Otherwise the off-map alert is offered and the route is cleared.
                                if (currentLocationInBounds.getOptionalValue(subSubUpdatables) != null) {
                                    val graph = pathNetwork.getGraph(subSubUpdatables);
                                    // Plans twice: once without restrictions, and once with
                                    // options naming two spellings of the same tag to get the
                                    // accessible alternative. Either result is null when the graph
                                    // is missing or no route is found.
                                    val route = graph?.planRoute(from, to);
                                    val accessibleRoute = graph?.planRoute(
                                        from, to, RoutePlanner.RouteOptions(
                                            setOf(
                                                "unsuitable_for_disabled",
                                                "unsuitableForDisabled"
                                            )
                                        )
                                    )
                                    // With no unrestricted route nothing is set, so currentRoute
                                    // keeps its earlier value.
                                    if (route !== null) {
                                        // Equal routes need no choice, so the else branch shows
                                        // the shared route directly.
                                        if (route != accessibleRoute) {
                                            // Only the unrestricted route exists. It is shown
                                            // whatever the preference, and a user who chose to
                                            // avoid uneven terrain is told once.
                                            if (accessibleRoute === null) {
                                                if (canShowNoAccessibleRouteError && routePreference.getState(
                                                        IgnoreUpdatables.CONSTANT
                                                    ) == State.AvoidUnevenTerrain
                                                ) {
                                                    showNoAccessibleRouteAlert();
                                                    canShowNoAccessibleRouteError = false;
                                                }
                                                setCurrentRoute(route, mapData);
                                            } else {
                                                // Both routes exist and differ. In automatic mode
                                                // the options button appears, and the choice dialog
                                                // opens by itself only the first time.
                                                if (canAskUserForRouteOption) {
                                                    routeOptionsButton.visibility = View.VISIBLE;
                                                    if (canShowRouteOptionDialog) {
                                                        showUnevenTerrainAlert();
                                                        canShowRouteOptionDialog = false;
                                                    }
                                                }
                                                // Read through subSubUpdatables, unlike the other
                                                // preference reads. While the state is Asking or
                                                // unset neither route is set, so the previous route
                                                // remains.
                                                when (routePreference.getState(subSubUpdatables)) {
                                                    State.AllowUnevenTerrain ->
                                                        setCurrentRoute(route, mapData);
                                                    State.AvoidUnevenTerrain ->
                                                        setCurrentRoute(accessibleRoute, mapData);
                                                    else -> {}
                                                }
                                            }
                                        } else {
                                            setCurrentRoute(route, mapData)
                                        }
                                    }
                                } else {
                                    // showNotOnResortAlert stays silent once any route has been
                                    // drawn.
                                    showNotOnResortAlert();
                                    setCurrentRoute(null, mapData);
                                }
                            }
                        }
                    }
                }
            }
        }
        // One-shot centring: the property is cleared after the camera moves, so the same location
        // is not applied again.
        apply(properties.mapCenterLocation) { location: Coordinates? ->
            if (location != null) {
                mapView.moveCamera(
                    GeographicCoordinate(location.getLatitude(), location.getLongitude()),
                    altitude = 0.0,
                    duration = 1.0
                );
                properties.mapCenterLocation.setValue(null);
            }
        }
        // The button moves to the raw location, not the in-bounds copy, although the marker block
        // shows the button only while in bounds.
        nativeMyLocationButton.setOnClickListener {
            val validLocation = currentLocation.getOptionalValueIgnoringUpdates();
            if (validLocation !== null) {
                LocationReporter.getInstance().logEvent("map", "centered_location");
                mapView.moveCamera(
                    GeographicCoordinate(
                        validLocation.latitude,
                        validLocation.longitude
                    ),
                    altitude = 0.0,
                    duration = 1.0
                );
            }
        }
        // Controls are shown only for an explicit true; null or false hides them.
        apply(properties.showsControls) { value: Bool? ->
            val newVisibility = if (value?.value == true) View.VISIBLE else View.GONE;
            controlsContainer.visibility = newVisibility
        }
        // Drawing block: it turns currentRoute into two strokes, distance and time labels, and the
        // published routeDestination, or clears all three when the route is null.
        apply { _, updatables ->
            val route = currentRoute.getOptionalValue(updatables);
            if (route !== null) {
                // Drawing a route turns off the off-map alert for the rest of this view's life.
                canShowRouteError = false;
                val color = Color.parseColor("#0066CC")
                // Both strokes follow the same path: a 4.0 wide one in one colour and a 2.0 wide
                // one in another.
                val primary = StrokeStyle(route.path, color, 4.0f)
                val color2 = Color.parseColor("#3399FF")
                val secondary = StrokeStyle(route.path, color2, 2.0f)
                mapView.shapes = listOf(primary, secondary);
                // The time label is formatted from the distance divided by 1.1, rounded. A
                // distance of 550 gives 500, and 549.4 gives a distance label value of 549.
                val initialDistance = route.distance;
                val distanceString = FormatDistance.formatDistance(initialDistance.roundToInt());
                val duration = FormatTimeInterval.formatTimeInterval(
                    (initialDistance / 1.1f).roundToInt()
                );
                directionsInfoTextView.setDirectionLabels(DirectionLabels(distanceString, duration));
                // The end point is converted with the default projection and published as a
                // Location.
                val destination = GeographicProjection.DefaultProjection.toGeographicCoordinate(route.endPoint);
                properties.routeDestination.setValue(
                    Coordinates(destination.latitude, destination.longitude)
                );
            } else {
                mapView.shapes = emptyList();
                directionsInfoTextView.setDirectionLabels(null);
                properties.routeDestination.setValue(null);
            }
        }

        // One layer holds every annotation view. It is added to the map after the annotation block
        // has filled it the first time.
        val layerForAnnotations = SelectableMapLayers(this.context);

        apply { container, updatables ->
            val annotations = properties.annotations;

            // Registers the annotations collection itself, so adding or removing items is tracked,
            // not only the reads of single items.
            updatables.add(annotations);
            // Starts as every live annotation; matched ones are taken out, and whatever remains
            // afterwards is stale. For example, live A for p1 and B for p2 with new items p2 and
            // p3 keeps B, creates C for p3 and drops A, leaving currentAnnotations as B, C.
            val updatedAnnotations = currentAnnotations.toMutableSet()
            for (i in 0 until annotations.getNumberOfItems()) {
                val annotationProperties = annotations.viewAtIndex(i);
                // Only the first live annotation equal to this item is taken, so each equal item
                // keeps its own annotation across reruns.
                val match = updatedAnnotations.firstOrNull { it.properties == annotationProperties }
                if (match == null || !updatedAnnotations.remove(match)) {
                    val annotation = annotationProperties.init(this, properties)
                    // Each new annotation asks the layer for a new layout whenever its location
                    // property changes.
                    container.apply(annotation.getProperties().location) {
                        layerForAnnotations.requestLayout();
                    }
                    layerForAnnotations.addView(annotation)
                    currentAnnotations.add(annotation);
                }
            }
            // Stale annotations are deselected before they leave both the list and the layer.
            for (annotation in updatedAnnotations) {
                annotation.setSelected(false);
            }
            currentAnnotations.removeAll(updatedAnnotations);
            layerForAnnotations.removeViews(updatedAnnotations);

            // Camera block: it sets insets from the user track and the view height, then moves the
            // camera if the automatic camera is on.
            container.apply { _, cameraUpdatables ->
                val enableAutomaticCamera = properties.enableAutomaticCamera
                    .getOptionalValue(cameraUpdatables) as Bool?;
                val shouldEnableAutomaticCamera = enableAutomaticCamera?.value == true
                val userTrack = properties.userTrack.getOptionalValue(cameraUpdatables) as Region?;
                if (userTrack !== null) {
                    val mapHeight: Int = viewHeight.getOptionalValue(cameraUpdatables)

                    // Insets are computed only once the view has a height. If paddingTop is 180 px
                    // and 45% of the screen height converts to 900 px, a 2000 px tall map gets top
                    // 180 and bottom 2000 - 1080 = 920.
                    if (mapHeight > 0) {
                        val paddingTop = DimensionUtils.toPixels(60.0f);
                        val bottomPadding = DimensionUtils.toPixels(ScreenHeight.getScreenHeight() * 0.45f) + paddingTop;
                        val calculatedInsets = Rect(
                            0,
                            /* top = */ paddingTop,
                            /* right = */ 0,
                            /* bottom = */ mapHeight - bottomPadding
                        );
                        mapView.safeAreaInsets = calculatedInsets;
                    }
                } else {
                    // Without a user track the insets go back to zero.
                    val safeAreaInsets = Rect(0, 0, 0, 0);
                    mapView.safeAreaInsets = safeAreaInsets;
                }

                // With a user track, the camera moves to the in-bounds user if there is one.
                // Otherwise it jumps without animation to the first sub-region's centre, using its
                // radius as altitude and tilt 0.
                if (shouldEnableAutomaticCamera) {
                    if (userTrack !== null) {
                        val mapHeight: Int = viewHeight.getOptionalValue(cameraUpdatables)

                        if (mapHeight > 0) {
                            val location = currentLocationInBounds.getOptionalValue(cameraUpdatables)
                            if (location !== null) {
                                mapView.moveCamera(
                                    GeographicCoordinate(location.latitude, location.longitude),
                                    altitude = 0.0,
                                    duration = 1.0
                                );
                            } else {
                                val region = userTrack.subRegions[0];
                                mapView.moveCamera(
                                    GeographicCoordinate(region.latitude, region.longitude),
                                    null,
                                    altitude = region.radius.toDouble(),
                                    tilt = 0.0,
                                    duration = 0.0
                                );
                            }
                        }
                    } else {
                        // The first run with a route zooms to it with animation. The first run
                        // without a route snaps to the annotations plus the user. Later runs
                        // without a route re-zoom, animated, only if no route has ever been zoomed
                        // to.
                        val route = currentRoute.getOptionalValue(cameraUpdatables);
                        if (route !== null) {
                            if (!initialCameraMovementPerformed) {
                                hasDisplayedRoute = true;
                                zoomToRoute(route, true, false);
                            }
                        } else {
                            if (!initialCameraMovementPerformed) {
                                zoomToAnnotations(false, true);
                            } else if (!hasDisplayedRoute) {
                                zoomToAnnotations(true, false);
                            }
                        }
                    }
                }
                // Set after every run even when the automatic camera is off, so the first-run
                // zooms happen only if the camera is enabled on that first run.
                initialCameraMovementPerformed = true
            }
        }

        mapView.addMapLayer(layerForAnnotations);

        // Rebuilds the extra map layers wholesale. Every layer added last time is removed, then
        // each item in properties.layers is initialised and added in order, and the set is kept
        // for the next run.
        apply(object : AbstractApplier {
            private var currentMapLayers: Set<MapAnnotationLayer> = emptySet()

            override fun apply(subApplierContainer: ApplierContainer, updatables: IUpdatables) {
                updatables.add(properties.layers);
                for (layer in currentMapLayers) {
                    mapView.removeMapLayer(layer);
                }
                val mapLayers = LinkedHashSet<MapAnnotationLayer>()
                for (i in 0 until properties.layers.getNumberOfItems()) {
                    val mapLayer = (properties.layers.viewAtIndex(i) as MapAnnotationLayerProperties)
                        .init(this@MapView, properties)
                    mapView.addMapLayer(mapLayer);
                    mapLayers.add(mapLayer);
                }
                currentMapLayers = mapLayers.toSet()
            }
        });

        // Focus changes publish the building id, or null when focus is lost, through
        // updateFocusedBuilding.
        mapView.addFocusedBuildingListener(object : BuildingFocusListener {
            override fun buildingDidBecomeFocused(building: Building) {
                updateFocusedBuilding(properties, Text(building.id));
            }

            override fun buildingDidBecomeUnfocused(building: Building) {
                updateFocusedBuilding(properties, null);
            }
        });

        // Subscribes to zoom requests and to the shared colour transformation override.
        properties.mapZoomUpdate.add(mapZoomObserver);
        colorTransformationModeUpdateManager.add(appControlColorTransformationModeObserver);
    }

    /**
     * Linear search across all buildings for the first level with this id; returns null when none
     * matches.
     */
    private fun getBuildingLevel(levelId: String, map: Map): BuildingAndLevel? {
        for (building in map.buildings) {
            for (level in building.levels) {
                if (level.id == levelId) {
                    return BuildingAndLevel(building, level);
                }
            }
        }
        return null;
    }

    /**
     * Returns null for a null or unknown id.
     */
    private fun levelFromLevelId(map: Map, levelId: String?): Level? {
        var level: Level? = null;
        if (levelId != null) {
            val buildingLevel = getBuildingLevel(levelId, map);
            if (buildingLevel != null) {
                level = buildingLevel.level;
            }
        }
        return level;
    }

    /**
     * Logs the dialog choice with a boolean parameter, where true means avoid uneven terrain.
     */
    private fun logRoutePreferenceEvent(avoidUnevenTerrain: Boolean) {
        // Log the changes in route preference
        LocationReporter.getInstance().logEvent(
            "wayfinding",
            "changed_route_preferences",
            LocationReporter.EventParam("avoid_uneven_terrain", PrimitiveWrapper.Boolean(avoidUnevenTerrain))
        );
    }

    /**
     * Keeps currentRoute and routeTransitionPoints in step; every route change in the route block
     * goes through here.
     */
    private fun setCurrentRoute(route: Route?, mapData: Map) {
        currentRoute.setValue(route)
        setRouteTransitionPoints(route, mapData)
    }

    /**
     * One change of terrain along a route: where it happens, the terrain on this side, whether the
     * route enters or leaves that terrain, and the terrain on the other side.
     */
    data class TransitionPoint(
        val coordinate: GeographicCoordinate,
        val terrainId: TerrainId,
        val transitionType: TransitionType,
        val otherTerrainId: TerrainId,
        val otherLevelId: String? = null,
        val otherLevelFloor: Int? = null,
    )
    {
        /**
         * type is the lowercase text published in the TransitionType field.
         */
        enum class TransitionType(val type: String) {
            IN("in"), OUT("out")
        }
    }


    /**
     * Publishes structs for each place where the route changes terrain, or null when there is no
     * route. Between neighbouring subpaths it records an OUT point at the last segment's
     * destination of the earlier one and an IN point at the start of the later one. Three subpaths
     * A, B, C give A OUT, B IN, B OUT, C IN, and a single subpath gives an empty collection.
     */
    private fun setRouteTransitionPoints(route: Route?, mapData: Map) {
        if (route === null) {
            properties.routeTransitionPoints.setValue(null);
        } else {
        var transitionPoints = mutableListOf<TransitionPoint>();

        val path = route.path;

        // Examine each subpath for transitions.
        val numberOfSubpaths = path.subpaths.size - 1;

        path.subpaths.forEachIndexed { index, subpath ->
            if (index > 0) {
                val previousSubpath = path.subpaths[index - 1];
                transitionPoints.add(
                    TransitionPoint(
                        mapData.geographicProjection.toGeographicCoordinate(subpath.startingPosition),
                        subpath.terrainId,
                        TransitionPoint.TransitionType.IN,
                        previousSubpath.terrainId
                    )
                )
            }

            if (index < numberOfSubpaths) {
                val nextSubpath = path.subpaths[index + 1];
                transitionPoints.add(
                    TransitionPoint(
                        mapData.geographicProjection.toGeographicCoordinate(subpath.segments.last().destination),
                        subpath.terrainId,
                        TransitionPoint.TransitionType.OUT,
                        nextSubpath.terrainId
                    )
                )
            }
        }

        // Layer and OtherLayer are set only for auxiliary terrain ids, and Level and OtherLevel
        // only when findLevel finds a level with that terrain id; any of these can be null.
        val struct = transitionPoints.map { transitionPoint ->
            val otherLevel = findLevel(mapData, transitionPoint.otherTerrainId)
            val layer: Text? = (transitionPoint.terrainId as? TerrainId.Auxiliary)?.let { Text(it.id) }
            val level = findLevel(mapData, transitionPoint.terrainId)
            val otherLayer: Text? = (transitionPoint.otherTerrainId as? TerrainId.Auxiliary)?.let { Text(it.id) }
            val otherLevelId = otherLevel?.let {
                it.id?.let { id -> Text(id) }
            }
            Struct(mapOf(
                "Coordinates" to Coordinates(
                    transitionPoint.coordinate.latitude,
                    transitionPoint.coordinate.longitude
                ),
                "Layer" to layer,
                "Level" to level?.let { Text(it.id) },
                "TransitionType" to Text(transitionPoint.transitionType.type),
                "OtherLayer" to otherLayer,
                "OtherLevel" to otherLevelId
            ))
        }
        properties.routeTransitionPoints.setValue(StaticGenericCollection(struct))
        }
    }

    /**
     * Returns the first level in any building whose terrain id equals the given one, or null.
     */
    private fun findLevel(mapData: Map, terrainId: TerrainId): Level? {
        for (building in mapData.buildings) {
            for (level in building.levels) {
                if (level.terrainId == terrainId) {
                    return level;
                }
            }
        }
        return null;
    }

    /**
     * Title and message come from properties and are expected to be set; the button uses the
     * standard OK string resource.
     */
    private fun showNoAccessibleRouteAlert() {
        DialogManager.showAlert(
            context,
            DialogListeners.Presets.Dismiss(),
                properties.routeAlertNoDisabledRouteTitle.value!!.value,
                properties.routeAlertNoDisabledRouteMessage.value!!.value,
                DialogAction(resources.getString(R.string.native_general_dialog_options_ok))
        );
    }

    /**
     * Shown at most once, and not at all after a route has been drawn.
     */
    private fun showNotOnResortAlert() {
        if (canShowRouteError) {
            DialogManager.showAlert(
                context,
                DialogListeners.Presets.Dismiss(),
                    properties.routeAlertErrorTitle.value!!.value,
                    properties.routeAlertErrorMessage.value!!.value,
                    DialogAction(resources.getString(R.string.native_general_dialog_options_ok))
            );
            canShowRouteError = false
        }
    }

    /**
     * Opens the two-choice dialog. The first action uses the disabled-route text and maps to
     * avoiding uneven terrain, the second maps to allowing it, and each choice is logged.
     */
    private fun showUnevenTerrainAlert() {
        // The preference stays undecided while the dialog is shown
        routePreference.setState(State.Asking);
        DialogManager.showChoice(
            context,
            object : DialogListeners.Listener() {

                // A null event or any other event type leaves the state at Asking, so the route
                // block sets no route until a button is chosen.
                override fun onEvent(event: DialogEvent?) {
                    super.onEvent(event)
                    if (event != null) {
                        when (event.type) {
                            // Avoid uneven terrain
                            DialogEvent.ButtonType.OK -> {
                                routePreference.setState(State.AvoidUnevenTerrain);
                                logRoutePreferenceEvent(true);
                            }
                            // Allow uneven terrain
                            DialogEvent.ButtonType.CANCEL -> {
                                routePreference.setState(State.AllowUnevenTerrain);
                                logRoutePreferenceEvent(false);
                            }
                            else -> {}
                        }
                    }
                }
            },
            properties.routeAlertDisabledTitle.value!!.value,
            properties.routeAlertDisabledMessage.value!!.value,
            DialogAction(properties.routeAlertUseDisabledRoute.value!!.value),
            DialogAction(properties.routeAlertUseNormalRoute.value!!.value)
        );
    }

    /**
     * change_focused_building fires only when setValue returns true.
     */
    private fun updateFocusedBuilding(properties: MapViewProperties, text: Text?) {
        if (properties.focusedBuilding.setValue(text)) {
            properties.performAction(this, "change_focused_building");
        }
    }

    /**
     * Fits the camera around every annotation that has a location, read without registering, plus
     * the in-bounds user when asked. If createViewport returns null the camera stays put. Padding
     * is 48 dp, and the move lasts 1.0 when animated and 0.0 otherwise.
     */
    private fun zoomToAnnotations(animated: Boolean, includeUserLocation: Boolean) {
        var coordinates = currentAnnotations.mapNotNull { annotation ->
            val coordinateRaw =
                annotation.properties.location.getOptionalValue(IgnoreUpdatables.CONSTANT) as Coordinates?;
            if (coordinateRaw != null) {
                return@mapNotNull GeographicCoordinate(
                    coordinateRaw.getLatitude(),
                    coordinateRaw.getLongitude()
                )
            } else {
                return@mapNotNull null
            }
        }
        if (includeUserLocation) {
            val userLocation = currentLocationInBounds.getOptionalValueIgnoringUpdates();
            if (userLocation != null) {
                coordinates = coordinates + GeographicCoordinate(
                    userLocation.latitude,
                    userLocation.longitude
                )
            }
        }
        mapView.createViewport(coordinates)?.let { viewport ->
            mapView.moveCamera(
                viewport.center,
                altitude = viewport.span,
                padding = dp(48, context),
                duration = if (animated) 1.0 else 0.0,
            );
        }
    }

    /**
     * Same fitting as zoomToAnnotations, using the route's points converted with the default
     * projection.
     */
    private fun zoomToRoute(route: Route, animated: Boolean, includeUserLocation: Boolean) {
        var coordinates = route.points.map {
            GeographicProjection.DefaultProjection.toGeographicCoordinate(it)
        }
        if (includeUserLocation) {
            val userLocation = currentLocationInBounds.getOptionalValueIgnoringUpdates();
            if (userLocation != null) {
                coordinates = coordinates + GeographicCoordinate(
                    userLocation.latitude,
                    userLocation.longitude
                )
            }
        }
        mapView.createViewport(coordinates)?.let { viewport ->
            mapView.moveCamera(
                viewport.center,
                altitude = viewport.span,
                padding = dp(48, context),
                duration = if (animated) 1.0 else 0.0,
            );
        }
    }


    override fun onAttach() {
        super<MapInterface>.onAttach();
    }

    /**
     * The scroll view is looked up from the parent on every attach and handed to the map view.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow();
        mapView.parentScrollView = BaseViewV2Properties.getParentScrollView(oParent);
    }

    override fun onCreate(bundle: Bundle?) {
        super<MapInterface>.onCreate(bundle);
    }

    override fun onDestroy() {
        super<MapInterface>.onDestroy();
    }

    override fun onDetach() {
        super<MapInterface>.onDetach();
    }

    override fun onLowMemory() {
        super<MapInterface>.onLowMemory();
    }

    override fun onPause() {
        super<MapInterface>.onPause();
    }

    override fun onResume() {
        super<MapInterface>.onResume();
    }

    override fun onSaveInstanceState(bundle: Bundle?) {
        super<MapInterface>.onSaveInstanceState(bundle);
    }

    override fun onStart() {
        super<MapInterface>.onStart();
    }

    override fun onStop() {
        super<MapInterface>.onStop();
    }

    /**
     * Stores the new height in viewHeight, which drives the insets and the user-track camera.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight.setValue(h);
    }

    /**
     * Converts dp to pixels with the display density: 48 dp at density 2.0 gives 96.0.
     */
    internal fun dp(dp: Int, context: Context): Double {
        val displayMetrics = context.resources.displayMetrics
            return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            displayMetrics
        ).toDouble()
    }
}
