/*
 * Declares the bindable inputs and runtime values of a map view and creates the MapView from them.
 * Static settings such as the map, path network, route endpoints, route mode and alert texts are
 * read from the definition's properties by key and resolved in the variable scope. Dynamic
 * properties hold values set at runtime, such as the route destination, map centre and focused
 * building. Child definitions become two replicatable collections, annotations and layers. Zoom
 * requests pass from setMapZoomParameters into mapZoomUpdate, whose condition check accepts every
 * request.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.map

import cynelia.com.occasio.io.property.DynamicProperty
import cynelia.com.occasio.io.property.Property
import cynelia.com.occasio.io.types.Creator
import cynelia.com.occasio.io.property.SettableDynamicProperty
import cynelia.com.occasio.io.types.any.Struct
import cynelia.com.occasio.io.types.data.individual.Bool
import cynelia.com.occasio.io.types.data.individual.Enumeration
import cynelia.com.occasio.io.types.data.individual.Location
import cynelia.com.occasio.io.types.data.individual.Region
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.io.types.data.individual.map.MapType
import cynelia.com.occasio.io.types.data.individual.map.PathNetwork
import cynelia.com.occasio.javascript.action_bridges.MapZoom
import cynelia.com.occasio.scream.schema.collections.StaticDefinedCollection
import cynelia.com.occasio.scream.schema.collections.StaticGenericCollection
import cynelia.com.occasio.ui.ObjectConstructor
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.interface_objects.replications.creation.OneReplicatableObjectProperties
import cynelia.com.occasio.ui.presentation.interface_objects.views.map.annotation.MapAnnotationConstructor
import cynelia.com.occasio.ui.presentation.interface_objects.views.map.layers.MapAnnotationLayerConstructor
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.interface_objects.replications.ReplicatableCollection
import cynelia.com.occasio.ui.presentation.interface_objects.replications.ReplicatableCollectionProperties
import cynelia.com.occasio.ui.presentation.interface_objects.views.base_views.BaseViewV2Properties
import cynelia.com.occasio.ui.presentation.interface_objects.views.map.annotation.MapAnnotationProperties
import cynelia.com.occasio.ui.presentation.interface_objects.views.map.layers.MapAnnotationLayerProperties
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition
import cynelia.com.occasio.update_notifications.DetailedUpdateManager
import cynelia.com.occasio.variables_scope.VariableScope

class MapViewProperties(
    definition: ViewObjectDefinition,
    variableScope: VariableScope,
    viewContext: ViewContext)
    : BaseViewV2Properties<MapView>(definition, variableScope, viewContext) {

    /**
     * Each Property takes a creator cast to its castable form, the definition's property map, the
     * key to read and the variable scope; the key strings decide which definition entry is used,
     * e.g. directionsFrom reads direction_from and directionsFromLevelId reads
     * direction_from_level.
     */
    val map                             = Property(MapType.CREATOR as Creator.Castable<MapType>,             definition.properties,  "map",                                          variableScope, true)
    val showsUserLocation               = Property(Bool.CREATOR as Creator.Castable<Bool>,                definition.properties,  "shows_user_location",                          variableScope, true)
    val pathNetwork                     = Property(PathNetwork.CREATOR as Creator.Castable<PathNetwork>,         definition.properties,  "path_network",                                 variableScope, true)
    val directionsFrom                  = Property(Location.CREATOR as Creator.Castable<Location>,            definition.properties,  "direction_from",                               variableScope, true)
    val directionsFromLevelId           = Property(Text.CREATOR as Creator.Castable<Text>,                definition.properties,  "direction_from_level",                         variableScope, true)
    /**
     * directionsTo is a collection of locations rather than a single Location, and gets its
     * creator from StaticDefinedCollection.constructor() instead of a cast CREATOR.
     */
    val directionsTo: Property<StaticDefinedCollection<Location>> = Property(StaticDefinedCollection.constructor(), definition.properties,  "direction_to", variableScope, true)
    val directionsToLevelId             = Property(Text.CREATOR as Creator.Castable<Text>,                definition.properties,  "direction_to_level",                           variableScope, true)
    /**
     * The alert texts form three groups: a route error alert, an alert offering the disabled route
     * or the normal one, and an alert for when no disabled route is available.
     */
    val routeAlertErrorTitle            = Property(Text.CREATOR as Creator.Castable<Text>,                definition.properties,  "route_error_alert_title",                      variableScope, true)
    val routeAlertErrorMessage          = Property(Text.CREATOR as Creator.Castable<Text>,                definition.properties,  "route_error_alert_message",                    variableScope, true)
    val routeAlertDisabledTitle         = Property(Text.CREATOR as Creator.Castable<Text>,                definition.properties,  "route_disabled_alert_title",                   variableScope, true)
    val routeAlertDisabledMessage       = Property(Text.CREATOR as Creator.Castable<Text>,                definition.properties,  "route_disabled_alert_message",                 variableScope, true)
    val routeAlertUseDisabledRoute      = Property(Text.CREATOR as Creator.Castable<Text>,                definition.properties,  "route_disabled_alert_use_disabled",            variableScope, true)
    val routeAlertUseNormalRoute        = Property(Text.CREATOR as Creator.Castable<Text>,                definition.properties,  "route_disabled_alert_use_normal",              variableScope, true)
    val routeAlertNoDisabledRouteTitle  = Property(Text.CREATOR as Creator.Castable<Text>,                definition.properties,  "route_disabled_not_available_alert_title",     variableScope, true)
    val routeAlertNoDisabledRouteMessage= Property(Text.CREATOR as Creator.Castable<Text>,                definition.properties,  "route_disabled_not_available_alert_message",   variableScope, true)
    val routeMode                       = Property(Enumeration.CREATOR as Creator.Castable<Enumeration>,         definition.properties,  "route_mode",                                   variableScope, true)
    val showsControls                   = Property(Bool.CREATOR as Creator.Castable<Bool>,                definition.properties, "shows_controls",                                variableScope, true)
    val userTrack                       = Property(Region.CREATOR as Creator.Castable<Region>,              definition.properties, "legoland_user_track",                           variableScope, true)

    /**
     * Both start as null; mapCenterLocation is a SettableDynamicProperty given Location.CREATOR,
     * while routeDestination is a plain DynamicProperty built without a creator.
     */
    val routeDestination = DynamicProperty<Location>("RouteDestination", null)
    val mapCenterLocation = SettableDynamicProperty<Location>("Location", Location.CREATOR, null)
    /**
     * Children from getChildren(null) become annotations: each child definition is wrapped in an
     * ObjectConstructor lambda that, given a scope s and context c, builds its properties with
     * MapAnnotationConstructor, and the collection shares this map's variable scope and view
     * context.
     */
    val annotations: ReplicatableCollection<MapAnnotationProperties> = ReplicatableCollection(variableScope, ReplicatableCollectionProperties(definition.getChildren(null).map { child -> OneReplicatableObjectProperties(ObjectConstructor { s, c -> MapAnnotationConstructor().init(child, s, c) }) }), viewContext)
    /**
     * Same pattern for the children selected by the name layer, built with
     * MapAnnotationLayerConstructor; internal limits this collection to the module.
     */
    internal val layers: ReplicatableCollection<MapAnnotationLayerProperties> = ReplicatableCollection(variableScope, ReplicatableCollectionProperties(definition.getChildren("layer").map { child -> OneReplicatableObjectProperties(ObjectConstructor { s, c -> MapAnnotationLayerConstructor().init(child, s, c) }) }), viewContext)
    /**
     * levelId and enableAutomaticCamera are built without the trailing true argument that the
     * properties above pass.
     */
    val levelId = Property(Text.CREATOR as Creator.Castable<Text>, definition.properties, "level", variableScope)
    /**
     * Typed as DynamicProperty<Text> though built as a SettableDynamicProperty, so callers see
     * only the DynamicProperty API unless they cast.
     */
    val focusedBuilding: DynamicProperty<Text> = SettableDynamicProperty<Text>("FocusedBuilding", Text.CREATOR, null)
    val enableAutomaticCamera = Property(Bool.CREATOR as Creator.Castable<Bool>, definition.properties, "enable_automatic_camera", variableScope)

    /**
     * The route's transition points as a generic collection of structs, starting as null.
     */
    val routeTransitionPoints = DynamicProperty<StaticGenericCollection<Struct>>("RouteTransitionPoints", null)

    init {
        // This init block runs after every field declared above it, so each one passed is already
        // assigned; fields declared below it, such as mapZoomUpdate, are still unset at this
        // point.
        register(
            map,
            directionsFrom, directionsFromLevelId, directionsTo, directionsToLevelId,
            pathNetwork, showsUserLocation,
            routeAlertErrorTitle, routeAlertErrorMessage, routeAlertDisabledTitle, routeAlertDisabledMessage,
            routeAlertUseDisabledRoute, routeAlertUseNormalRoute, routeAlertNoDisabledRouteTitle, routeAlertNoDisabledRouteMessage,
            routeDestination,
            mapCenterLocation, focusedBuilding, enableAutomaticCamera, routeTransitionPoints)
    }

    /**
     * Hands the parameters to mapZoomUpdate, whose meetsCondition returns true for every update,
     * so no observer is excluded by its condition.
     */
    fun setMapZoomParameters(params: MapZoom.Parameters) {
        mapZoomUpdate.postUpdate(params)
    }
    /**
     * Assigned only after the init block above runs, so any call to setMapZoomParameters from code
     * that runs earlier in construction would find this field still null.
     */
    val mapZoomUpdate = MapZoomUpdateDetailedUpdateManager()

    /**
     * Makes postUpdate and add public so zoom parameters can be posted and observers attached from
     * outside; the Void condition type means observers supply no condition value.
     */
    class MapZoomUpdateDetailedUpdateManager : DetailedUpdateManager<MapZoom.Parameters, Void>() {
        // Ignores both the observer's condition, which can only be null for Void, and the update,
        // so every observer matches every zoom request.
        override fun meetsCondition(t: Void?, update: MapZoom.Parameters) = true
        public override fun postUpdate(conditions: MapZoom.Parameters) = super.postUpdate(conditions)
        public override fun add(observer: cynelia.com.occasio.update_notifications.DetailedObserver<MapZoom.Parameters, Void>) = super.add(observer)
    }

    /**
     * Creates the concrete MapView for the given parent, bound to these properties.
     */
    override fun initBaseView(parent: Parent) = MapView(parent, this)
}
