/*
 * Builds a map action from storyboard JSON: the constructor keeps the location and label property
 * definitions, and each created action resolves them in its bound scope when applied, then asks
 * Android to view a geo URI. A missing location ends the action quietly, and a device with no app
 * for the URI only logs the exception.
 */
package app.map;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import cynelia.com.occasio.actions.ActionListener;
import cynelia.com.occasio.io.property.Property;
import cynelia.com.occasio.io.types.PropertyDefinition;
import cynelia.com.occasio.io.types.data.individual.Bool;
import cynelia.com.occasio.io.types.data.individual.Location;
import cynelia.com.occasio.io.types.data.individual.Text;
import cynelia.com.occasio.logging.Logger;
import cynelia.com.occasio.ui.presentation.interface_objects.Parent;
import cynelia.com.occasio.variables_scope.VariableScope;

import actions.BoolPropertyAction;
import actions.EnabledAction;
import actions.VoidPropertyAction;

import org.json.JSONObject;

/**
 * Storyboard action "map": shows the "location" property in the device's map app, marked with the
 * optional "label".
 */
public class MapAction extends EnabledAction {
    private final PropertyDefinition<Location> location;
    private final PropertyDefinition<Text> label;

    public MapAction(JSONObject json) {
        super(json);
        JSONObject properties = json.optJSONObject("properties");
        // A missing "properties" object becomes an empty one so both definitions can still be
        // built.
        if (properties == null) properties = new JSONObject();
        location = new PropertyDefinition<>(Location.CREATOR, properties, "location");
        label = new PropertyDefinition<>(Text.CREATOR, properties, "label");
    }

    @Override
    public BoolPropertyAction createAction(Property<Bool> property, final VariableScope boundScope) {
        return new VoidPropertyAction(property) {
            @Override
            protected void applyChange(Property<Bool> property, Parent parent, boolean preview, ActionListener listener) {
                Location at = (Location) new Property<>(location, boundScope).asObject();
                // No resolved location means no intent, so nothing opens.
                if (at == null) return;
                Text name = (Text) new Property<>(label, boundScope).asObject();
                String point = at.getLatitude() + "," + at.getLongitude();
                // For latitude 51.5, longitude -0.12 and label Cafe this gives geo:51.5,-0.12?q=
                // followed by the encoded text 51.5,-0.12(Cafe); with no label the query is just
                // the encoded point.
                Uri uri = Uri.parse("geo:" + point + "?q=" + Uri.encode(point + (name == null ? "" : "(" + name.getValue() + ")")));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK lets the start succeed even when parent's context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    parent.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger.logException(e);
                }
            }
        };
    }
}
