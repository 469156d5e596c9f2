/*
 * Groups the items of a collection into map clusters and returns one Struct per cluster. Five
 * positional arguments drive it: the collection, a closure giving each item's Location, a closure
 * giving each item's level Text, a number for the cluster distance, and the map. The distance is
 * scaled by the map's terrain resolution and the screen density, then
 * ClusterUtils.performClustering groups the items using both closures. Each resulting cluster
 * becomes a Struct with Elements, Location and Level, and the list is returned as a
 * StaticGenericCollection.
 */
package cynelia.com.occasio.scream.functions.map;

import cynelia.com.occasio.BaseOccasioApplication;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.any.Closure;
import cynelia.com.occasio.io.types.any.Struct;
import cynelia.com.occasio.io.types.data.individual.Location;
import cynelia.com.occasio.io.types.data.individual.Text;
import cynelia.com.occasio.io.types.data.individual.map.MapType;
import cynelia.com.occasio.scream.exceptions.functions.InputError;
import cynelia.com.occasio.scream.exceptions.functions.UnexpectedArgumentIndex;
import cynelia.com.occasio.scream.functions.DefinedFunctionArguments;
import cynelia.com.occasio.scream.functions.IFunctionArguments;
import cynelia.com.occasio.scream.functions.interfaces.Function;
import cynelia.com.occasio.scream.schema.collections.Collection;
import cynelia.com.occasio.scream.schema.collections.StaticGenericCollection;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.variables_scope.VariableScope;

import projection.GeographicProjection;

import com.pelvirel.maplayr.model.coordinate.GeographicCoordinate;
import com.pelvirel.maplayr.model.coordinate.MapPoint;
import com.pelvirel.maplayr.model.map.Map;


import java.util.HashMap;
import java.util.List;

import kotlin.jvm.functions.Function1;

import activation.FunctionActivator;

public class ClusterFunction implements Function {
    public static final String TYPE = "cluster";

    @Override
    public void activateFunction() {
        FunctionActivator.activate(this);
    }

    @Override
    public void deactivateFunction() {
        FunctionActivator.deactivate(this);
    }

    @Override
    public Type.Any execute(IFunctionArguments arguments,
            VariableScope closureVariableScope,
            IUpdatables updatables) throws InputError, UnexpectedArgumentIndex {
        // Arguments are read by position and cast directly, so a wrong type at any index fails
        // with ClassCastException rather than InputError.
        Collection collection = (Collection)arguments.get(0);
        Closure callback = (Closure)arguments.get(1);
        Closure levelCallback = (Closure)arguments.get(2);
        cynelia.com.occasio.io.types.data.individual.Number clusterDistance = (cynelia.com.occasio.io.types.data.individual.Number)arguments.get(3);

        // The map is resolved through the updatables; when none is available the call fails with
        // InputError before any clustering is attempted.
        Map map = ((MapType)arguments.get(4)).getMap(updatables);
        if (map == null) {
            throw new InputError("ClusterFunction. No TileSet Found.");
        } else {
            // Cluster distance scaled to metres per pixel (the world's width) and the screen density
            final double metersDistance = map.getDefaultTerrain().getResolution() * 2 * MapPoint.HALF_WORLD * clusterDistance.doubleValue() *
                    BaseOccasioApplication.getContext().getResources().getDisplayMetrics().density;

            // Worked example: a distance of 20 on a density 2.0 screen becomes 40 pixels in metres.
            List clusters = ClusterUtils.INSTANCE.performClustering(collection.staticValues(updatables).getValues(), metersDistance,
                    value -> {
                        // Location callback: each element is wrapped as the sole argument and the
                        // closure runs in the caller's scope. A Location result is projected to a
                        // MapPoint, so clustering works on projected points rather than latitude
                        // and longitude.
                        IFunctionArguments fnArgs = new DefinedFunctionArguments((Type.Any) value);
                        Type.Any result = callback.execute(fnArgs, closureVariableScope, updatables);

                        if (result instanceof Location) {
                            Location l = (Location)result;
                            return GeographicProjection.DefaultProjection.CoordinateConverter.toMapPoint(new GeographicCoordinate(l.getLatitude(), l.getLongitude()));
                        }
                        // Any other result, including null, aborts the whole clustering with
                        // InputError.
                        throw new InputError("ClusterFunction. Closure doesn't return a Location");
                    },
                    value -> {
                        // Level callback: the element is wrapped the same way, but the closure
                        // must produce a level identifier instead of a position.
                        IFunctionArguments levelFnArgs = new DefinedFunctionArguments((Type.Any) value);
                        Type.Any result = levelCallback.execute(levelFnArgs, closureVariableScope, updatables);

                        // A null result is allowed and means the element has no level; only a
                        // result that is neither null nor Text is an error.
                        if (result == null) {
                            return null;
                        }

                        if (result instanceof Text) {
                            return ((Text)result).getValue();
                        }
                        throw new InputError("ClusterFunction. Closure doesn't return a Level Text");
                    });

            // Each cluster's point is projected back to latitude and longitude, reversing the
            // conversion in the location callback, so the script receives a Location.
            List<Struct> structs = kotlin.collections.CollectionsKt.map(clusters, (Function1<ClusterUtils.Cluster, Struct>) cluster -> {
                MapPoint mp = cluster.getPoint();
                GeographicCoordinate pointCoordinate = GeographicProjection.DefaultProjection.CoordinateConverter.toGeographicCoordinate(mp);
                // Struct fields: Elements holds the cluster's members, Location holds the cluster
                // point, and Level holds a Text, or null when the cluster has no level id.
                return new Struct(new HashMap() {{
                    put("Elements", new StaticGenericCollection(cluster.getElements()));
                    put("Location", new Location(pointCoordinate.getLatitude(), pointCoordinate.getLongitude()));
                    put("Level", cluster.getLevelId() != null ? new Text(cluster.getLevelId()) : null);
                }});
            });

            // The result is a static collection with one Struct per cluster, in the order
            // performClustering returned them.
            return new StaticGenericCollection(structs);
        }
    }
}
