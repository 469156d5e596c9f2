/*
 * Turns a function node's name into a new Function object through one string switch. Every
 * matching case builds a fresh instance, so calls share no state. Most names come from each
 * function class's TYPE constant, and the rest are written out as literals here. The isMap flag is
 * read only for the user location function. An unknown name gives null, which the caller has to
 * handle.
 */
package cynelia.com.occasio.scream.functions.interfaces;

import cynelia.com.occasio.scream.functions.date_time.NextDateTimeRangeInSchedule;
import cynelia.com.occasio.scream.functions.environment.BundledDataVersion;
import cynelia.com.occasio.scream.functions.environment.GetInstallationToken;
import cynelia.com.occasio.scream.functions.live_data.LiveDataDate;
import cynelia.com.occasio.scream.functions.live_data.LiveDataLoading;
import cynelia.com.occasio.scream.functions.location.Directions;
import cynelia.com.occasio.scream.functions.location.DistanceBetween;
import cynelia.com.occasio.scream.functions.location.LatestReportedLocationDate;
import cynelia.com.occasio.scream.functions.location.LocationInRegion;
import cynelia.com.occasio.scream.functions.location.PathDistance;
import cynelia.com.occasio.scream.functions.location.PathTravelTime;
import cynelia.com.occasio.scream.functions.location.UserLocation;
import cynelia.com.occasio.scream.functions.map.ClusterFunction;
import cynelia.com.occasio.scream.functions.map.MapIntegratedPathNetwork;
import cynelia.com.occasio.scream.functions.map.MapLevelAbbreviatedName;
import cynelia.com.occasio.scream.functions.map.MapLevelFloorNumber;
import cynelia.com.occasio.scream.functions.map.MapLevelLayer;
import cynelia.com.occasio.scream.functions.map.MapLevelName;
import cynelia.com.occasio.scream.functions.mathematics.Modulo;
import cynelia.com.occasio.scream.functions.mathematics.Round;
import cynelia.com.occasio.scream.functions.money.MoneyRound;
import cynelia.com.occasio.scream.functions.money.MoneySum;
import cynelia.com.occasio.scream.functions.money.MoneyValue;
import cynelia.com.occasio.scream.functions.notifications.GetNotification;

/**
 * Makes the script function named in a function node.
 */
public final class ScreamFunctionFactory {
    /**
     * The constructor is private, so the class is only used through its static lookup and never
     * instantiated.
     */
    private ScreamFunctionFactory() {
    }

    /**
     * @param isMap whether the function is evaluated for a map, whose user location is read with
     *              high accuracy
     * @return the function, or null for an unknown name
     */
    public static Function getFunction(String name, boolean isMap) {
        // A Java switch on a String calls name.hashCode(), so a null name throws
        // NullPointerException instead of reaching default. Case labels must be compile-time
        // constant Strings, and two labels with the same value do not compile, so each TYPE used
        // here must be a distinct constant.
        switch (name) {
            case BundledDataVersion.TYPE:
                return new BundledDataVersion();
            case ClusterFunction.TYPE:
                return new ClusterFunction();
            case Directions.TYPE:
                return new Directions();
            // This name is a literal rather than a TYPE constant, so the script name stays the
            // same if the class's own constants change.
            case "distanceBetween":
                return new DistanceBetween();
            case "installationToken":
                return new GetInstallationToken();
            case LiveDataLoading.TYPE:
                return new LiveDataLoading();
            case LiveDataDate.TYPE:
                return new LiveDataDate();
            case LatestReportedLocationDate.TYPE:
                return new LatestReportedLocationDate();
            case "locationInRegion":
                return new LocationInRegion();
            case MapIntegratedPathNetwork.TYPE:
                return new MapIntegratedPathNetwork();
            case MapLevelAbbreviatedName.TYPE:
                return new MapLevelAbbreviatedName();
            case MapLevelFloorNumber.TYPE:
                return new MapLevelFloorNumber();
            case MapLevelLayer.TYPE:
                return new MapLevelLayer();
            case MapLevelName.TYPE:
                return new MapLevelName();
            case "modulo":
                return new Modulo();
            case "moneyRound":
                return new MoneyRound();
            case "moneySum":
                return new MoneySum();
            case "moneyValue":
                return new MoneyValue();
            case NextDateTimeRangeInSchedule.TYPE:
                return new NextDateTimeRangeInSchedule();
            case GetNotification.TYPE:
                return new GetNotification();
            case "pathDistance":
                return new PathDistance();
            case "pathTravelTime":
                return new PathTravelTime();
            case "round":
                return new Round();
            case UserLocation.TYPE:
                // Both variants answer to the same script name. A map evaluation gets
                // UserLocation.HighAccuracy, and any other evaluation gets UserLocation.Balanced.
                return isMap ? new UserLocation.HighAccuracy() : new UserLocation.Balanced();
            // An unknown name falls through to null rather than an exception.
            default:
                return null;
        }
    }
}
