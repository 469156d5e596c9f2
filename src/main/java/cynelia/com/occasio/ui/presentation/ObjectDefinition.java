package cynelia.com.occasio.ui.presentation;

import org.json.JSONObject;

import cynelia.com.occasio.ui.ObjectConstructor;
import cynelia.com.occasio.ui.presentation.interface_objects.IObjectProperties;

/**
 * The JSON definition of an interface object, from which its properties are built in a scope.
 */
public abstract class ObjectDefinition implements ObjectConstructor<IObjectProperties> {
    private final JSONObject definition;

    public ObjectDefinition(JSONObject definition) {
        this.definition = definition;
    }

    public JSONObject getDefinition() {
        return definition;
    }

    /**
     * The object's id in its interface, or -1 when the definition has none.
     */
    public int getId() {
        return definition.optInt("id", -1);
    }
}
