/*
 * Reads a beacon listener's "beacon" key as a BeaconSet property resolved in the definition's
 * variable scope, and builds the listener from these properties. The listener starts scanning for
 * that set when it is constructed.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.beacon_listener;

import cynelia.com.occasio.io.property.Property;
import cynelia.com.occasio.io.types.data.individual.BeaconSet;
import cynelia.com.occasio.ui.presentation.ViewContext;
import cynelia.com.occasio.ui.presentation.interface_objects.IObjectProperties;
import cynelia.com.occasio.ui.presentation.interface_objects.Parent;
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition;
import cynelia.com.occasio.variables_scope.VariableScope;

/**
 * The beacons (a BeaconSet pattern) that a beacon listener waits for.
 */
public class BeaconListenerProperties extends IObjectProperties<BeaconListener> {
    /**
     * Read by BeaconListener when it is constructed; a value that is not a BeaconSet leaves the
     * listener idle.
     */
    final Property<BeaconSet> mBeacon;

    public BeaconListenerProperties(ViewObjectDefinition definition, VariableScope scope, ViewContext context) {
        super(definition, scope, context);
        mBeacon = new Property<>(BeaconSet.CREATOR, definition.getProperties(), "beacon", scope);
        register(mBeacon);
    }

    @Override
    public BeaconListener init(Parent parent, IObjectProperties<?> replaces) {
        // The replaced properties are not used; each call builds a new listener.
        return new BeaconListener(parent, this);
    }
}
