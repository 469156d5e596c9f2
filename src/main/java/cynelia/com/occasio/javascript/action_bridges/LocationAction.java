/*
 * Answers the "location" action with the device's current position: a map holding "location" as
 * the app's point value built from latitude and longitude, and "accuracy" as reported by the
 * location. Any other action, an empty or missing one, or no location from LocationManager yields
 * null.
 */
package cynelia.com.occasio.javascript.action_bridges;

import cynelia.com.occasio.javascript.JavaScriptBridge;
import cynelia.com.occasio.javascript.JavaScriptUtils;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;
import cynelia.com.occasio.utils.Location;
import cynelia.com.occasio.utils.LocationManager;

import java.util.HashMap;
import java.util.Map;

public class LocationAction extends JavaScriptBridge {
    public static final String TYPE = "location";

    /*
    This should return
     location: JavaScript point
        latitude *number*
        longitude *number*
     accuracy:
    */
    @Override
    public JavaScriptValue performAction(JavaScriptValue actionProperties) {
        String action = JavaScriptUtils.getString(actionProperties, "action");
        // Null and empty actions return early, which also keeps the equalsIgnoreCase call below
        // from running on null.
        if (action == null || action.equalsIgnoreCase("")) {
            return null;
        }
        if (action.equalsIgnoreCase(TYPE)) {
            Location androidLocation = LocationManager.getInstance().getLocation();
            if (androidLocation != null) {
                Map<String, JavaScriptValue> map = new HashMap<>();
                // Uses the io.types Location data type, not the imported utils.Location, so the
                // point can be converted to a JavaScript value.
                map.put("location", new cynelia.com.occasio.io.types.data.individual.Location(androidLocation.getLatitude(), androidLocation.getLongitude()).createJavaScriptValue());
                map.put("accuracy", JavaScriptValueFactory.create(androidLocation.getAccuracy()));
                return JavaScriptValueFactory.create(map);
            }
        }
        return null;
    }
}
