package cynelia.com.occasio.scream.functions.interfaces;

import cynelia.com.occasio.scream.functions.environment.GetInstallationToken;
import cynelia.com.occasio.scream.functions.location.DistanceBetween;
import cynelia.com.occasio.scream.functions.location.LocationInRegion;
import cynelia.com.occasio.scream.functions.location.PathDistance;
import cynelia.com.occasio.scream.functions.location.PathTravelTime;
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
    private ScreamFunctionFactory() {
    }

    /**
     * @param isMap whether the function is evaluated for a map
     * @return the function, or null for an unknown name
     */
    public static Function getFunction(String name, boolean isMap) {
        switch (name) {
            case "distanceBetween":
                return new DistanceBetween();
            case "installationToken":
                return new GetInstallationToken();
            case "locationInRegion":
                return new LocationInRegion();
            case "modulo":
                return new Modulo();
            case "moneyRound":
                return new MoneyRound();
            case "moneySum":
                return new MoneySum();
            case "moneyValue":
                return new MoneyValue();
            case GetNotification.TYPE:
                return new GetNotification();
            case "pathDistance":
                return new PathDistance();
            case "pathTravelTime":
                return new PathTravelTime();
            case "round":
                return new Round();
            default:
                return null;
        }
    }
}
