/*
 * Holds one named property whose value is worked out later against a variable scope and a set of
 * updatables. The constructors read the raw value from a JSON object by key, or take a node or a
 * ready value. Each turns it into a Resolvable once, at construction: a constant built through a
 * primitive-castable creator, a node value, or an empty value. A failure while building is logged
 * and becomes an empty value rather than reaching the caller.
 */
package cynelia.com.occasio.io.types;

import android.util.Log;

import cynelia.com.occasio.scream.nodes.Node;
import cynelia.com.occasio.scream.nodes.NodeParser;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.variables_scope.VariableScope;

import org.json.JSONObject;

import resolvable.Resolvable;

public class PropertyDefinition<T> {
    private final String name;
    private final Resolvable<T> value;

    public PropertyDefinition(Creator.Castable<T> constructor, JSONObject data, String name) {
        // A null object or a missing key gives a null value, which falls into the empty case.
        this(constructor, name, (data != null && data.has(name)) ? data.opt(name) : null);
    }

    /**
     * The override flag is only used when the value parses as a node, where it is handed to
     * NodeParser.parseNode.
     */
    public PropertyDefinition(Creator.Castable<T> constructor, JSONObject data, String name, boolean override) {
        this(constructor, name, (data != null && data.has(name)) ? data.opt(name) : null, override);
    }

    public PropertyDefinition(Creator.Castable<T> constructor, String name, JSONObject object) {
        // The whole object is the value, so it becomes either a node or a constant built from its
        // JSON text.
        this(constructor, name, ((Object) object));
    }

    private PropertyDefinition(Creator.Castable<T> constructor, String name, Object value) {
        this(constructor, name, value,false);
    }

    /* The value comes from a json object. The cases are:
     * 1: The value is a primitive, which is wrapped and created through the constructor
     * 2: The value is a json object, which is either a node or a value created from its text
     * 3: Anything else, which resolves to an empty value */
    @SuppressWarnings(value = "unchecked")
    private PropertyDefinition(Creator.Castable<T> constructor, String name, Object value, boolean override) {
        this.name = name;
        Resolvable<T> result;
        try {
            if (PrimitiveWrapper.isPrimitive(value)) {
                if (constructor instanceof Creator.PrimitiveCastable) {
                    // Example: the value 3 is wrapped as a Number wrapper, and the creator's
                    // withPrimitive result is kept as a constant.
                    result = new Resolvable.Constant<T>(((Creator.PrimitiveCastable<T>) constructor).withPrimitive(PrimitiveWrapper.fromObject(value)));
                } else {
                    // This is caught below, so a primitive given to a creator that cannot take
                    // primitives ends as an empty value.
                    throw new PropertyError(constructor.getClass(), name);
                }
            } else if (value instanceof JSONObject) {
                if (NodeParser.isNode((JSONObject) value)) {
                    result =
                            new Resolvable.NodeValue<T>(
                                    constructor,
                                    (Node) NodeParser.parseNode((JSONObject) value, override).construct()
                            );
                } else if (constructor instanceof Creator.PrimitiveCastable) {
                    // A JSON object that is not a node is passed on as its JSON text, wrapped as a
                    // String wrapper.
                    result = new Resolvable.Constant<T>(
                            ((Creator.PrimitiveCastable<T>) constructor).withPrimitive(PrimitiveWrapper.fromObject(value.toString()))
                    );
                } else {
                    throw new PropertyError(constructor.getClass(), name);
                }
            } else {
                // Arrays, null and JSON null end here.
                result = new Resolvable.Empty<T>();
            }
        } catch (Exception exception) {
            Log.v("Property", "Property error: " + value + " constructor: " + constructor.toString());
            exception.printStackTrace();
            result = new Resolvable.Empty<>();
        }

        this.value = result;
    }

    /**
     * These constructors skip parsing and store the node or value as given.
     */
    public PropertyDefinition(Creator.Castable<T> constructor, Node node, String name) {
        this.name = name;
        this.value = new Resolvable.NodeValue<>(constructor, node);
    }

    public PropertyDefinition(T value, String name) {
        this.name = name;
        this.value = new Resolvable.Constant<T>(value);
    }

    public String getName() {
        return name;
    }

    public T resolve(
            VariableScope scope,
            IUpdatables variables
    ) {
        // Resolves again on each call; the Resolvable chosen at construction decides how scope and
        // variables are used.
        return value.resolve(scope, variables);
    }

    /**
     * Thrown only inside the private constructor and caught there, so it never leaves this class;
     * its message names the creator class and the property.
     */
    private static class PropertyError extends Exception {
        @SuppressWarnings("SameParameterValue")
        private PropertyError(Class<? extends Creator.Castable> constructor, String name) {
            super(constructor.getSimpleName() + ": " + name);
        }
    }
}
