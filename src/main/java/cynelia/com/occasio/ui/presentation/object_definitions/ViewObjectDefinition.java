package cynelia.com.occasio.ui.presentation.object_definitions;

import cynelia.com.occasio.ui.presentation.ObjectDefinition;
import cynelia.com.occasio.ui.presentation.ObjectDefinitionFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A view's definition: {"id", "type", "properties": {key: value}, "children": [definitions]}.
 */
public class ViewObjectDefinition {
    private final JSONObject definition;

    public ViewObjectDefinition(JSONObject definition) {
        this.definition = definition;
    }

    public int getId() {
        return definition.optInt("id", -1);
    }

    public String getType() {
        return definition.optString("type", null);
    }

    /**
     * The property values by key; empty when the definition has none.
     */
    public JSONObject getProperties() {
        JSONObject properties = definition.optJSONObject("properties");
        return properties != null ? properties : new JSONObject();
    }

    /**
     * The children whose "type" is the given one; a null type gives the children without a type.
     */
    public List<ViewObjectDefinition> getChildren(String type) {
        List<ViewObjectDefinition> children = new ArrayList<>();
        JSONArray array = definition.optJSONArray("children");
        if (array == null) return children;
        for (int index = 0; index < array.length(); index++) {
            ViewObjectDefinition child = new ViewObjectDefinition(array.optJSONObject(index));
            String childType = child.getType();
            if (type == null ? childType == null : type.equals(childType)) {
                children.add(child);
            }
        }
        return children;
    }

    /**
     * Every child, typed views and template references alike, as ObjectDefinitionFactory reads them.
     */
    public List<ObjectDefinition> getChildDefinitions() {
        List<ObjectDefinition> children = new ArrayList<>();
        JSONArray array = definition.optJSONArray("children");
        if (array == null) return children;
        for (int index = 0; index < array.length(); index++) {
            children.add(ObjectDefinitionFactory.createObjectDefinition(array.optJSONObject(index)));
        }
        return children;
    }
}
