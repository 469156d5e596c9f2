/*
 * Builds an object definition from JSON that names a template id and a list of named connections,
 * each parsed into a node definition. init later hands this definition, the variable scope and the
 * view context to a ViewTemplateConstructor for that template id. Connections that fail node
 * parsing are logged and left out, so the map can hold fewer entries than the JSON array.
 */
package cynelia.com.occasio.ui.presentation.object_definitions;

import cynelia.com.occasio.io.types.exceptions.CorruptPrimitive;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.logging.Logger;
import cynelia.com.occasio.scream.exceptions.nodes.UnknownNodeType;
import cynelia.com.occasio.scream.nodes.Node;
import cynelia.com.occasio.scream.nodes.NodeParser;
import cynelia.com.occasio.ui.exceptions.PresentationError;
import cynelia.com.occasio.ui.presentation.ObjectDefinition;
import cynelia.com.occasio.ui.presentation.ViewContext;
import cynelia.com.occasio.ui.presentation.interface_objects.IObjectProperties;
import cynelia.com.occasio.ui.presentation.interface_objects.views.templates.ViewTemplateConstructor;
import cynelia.com.occasio.variables_scope.VariableScope;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object definition whose view is created from a template
 */
public class TemplateObjectDefinition extends ObjectDefinition {

    /**
     * Maps each connection name to its parsed node definition; a repeated name keeps only the last
     * definition, because put replaces the earlier entry.
     */
    private final Map<String, Node.Definition> connections = new HashMap<>();
    /**
     * The id of the template to reference
     */
    private final int templateId;

    /**
     * Json Data contains "template" and a list of "connections"
     *
     * @param definition json defining this object
     * @throws PresentationError.InvalidJSON if json not according to spec
     */
    public TemplateObjectDefinition(JSONObject definition) throws PresentationError.InvalidJSON, JSONException {
        super(definition);
        // getInt throws JSONException when "template" is missing or not numeric, and that
        // exception leaves the constructor.
        this.templateId = definition.getInt("template");

        // A missing "connections" array, or an entry without "connection" or "value", also throws
        // JSONException, which the catch below does not handle.
        JSONArray connectionsDef = definition.getJSONArray("connections");
        for (int index = 0; index < connectionsDef.length(); index++) {
            JSONObject connection = connectionsDef.getJSONObject(index);
            try {
                connections.put(connection.getString("connection"), NodeParser.parseDefinition(connection.getJSONObject("value")));
            } catch (UnknownNodeType | IncorrectPrimitiveType | CorruptPrimitive exception) {
                // Only node parsing failures are caught; the bad entry is skipped and the
                // remaining entries are still parsed.
                Logger.logException(exception);
            }
        }
    }

    /**
     * Returns the field itself, so changes made by a caller change this definition's connections.
     */
    public Map<String, Node.Definition> getConnections() {
        return connections;
    }

    @Override
    public IObjectProperties init(VariableScope scope, ViewContext context) {
        try {
            // A new constructor is made on each call; on InvalidJSON the error is logged and null
            // is returned, so callers must handle null.
            return new ViewTemplateConstructor(templateId).initTemplate(this, scope, context);
        } catch (PresentationError.InvalidJSON exception) {
            exception.printStackTrace();
            Logger.logException(exception);
        }
        return null;
    }
}
