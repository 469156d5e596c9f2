/*
 * Parses one screen definition from JSON once, at construction, and afterwards produces objects
 * for a given scope on demand. The id and view are required, and a missing one throws
 * JSONException. Name, properties and controls are optional. Fragment properties and view
 * properties are made from the stored creator and definition with the scope passed in. The control
 * definitions are built once and handed out as the same list.
 */
package screens;

import cynelia.com.occasio.ui.exceptions.PresentationError;
import cynelia.com.occasio.ui.interface_fragment.FragmentProperties;
import cynelia.com.occasio.ui.presentation.ObjectDefinition;
import cynelia.com.occasio.ui.presentation.ObjectDefinitionFactory;
import cynelia.com.occasio.ui.presentation.ViewContext;
import cynelia.com.occasio.ui.presentation.interface_objects.views.IOccasioCompatibleProperties;
import cynelia.com.occasio.variables_scope.VariableScope;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of Occasio.json's "interfaces": a screen's id and name, its settings ("properties":
 * title, navigation bar, back navigation), its content ("view") and its toolbar controls
 * ("controls").
 */
public class Screen
{
    private final int id;
    private final String name;
    private final FragmentProperties.Creator2 fragmentProperties;
    private final ObjectDefinition view;
    private final List<ObjectDefinition> interfaceControls = new ArrayList<>();

    public Screen(JSONObject json) throws JSONException, PresentationError.InvalidJSON
    {
        id = json.getInt("id");
        name = json.optString("name");
        JSONObject properties = json.optJSONObject("properties");
        // Absent or non-object properties fall back to an empty object, so the creator always has
        // one to read.
        fragmentProperties = new FragmentProperties.Creator2.JsonCreator(properties == null ? new JSONObject() : properties);
        view = ObjectDefinitionFactory.createObjectDefinition(json.getJSONObject("view"));
        JSONArray controls = json.optJSONArray("controls");
        // The null check in the condition lets a missing controls array leave the list empty.
        for(int i = 0; controls != null && i < controls.length(); ++i)
        {
            // getJSONObject throws when an entry is not an object, which fails the whole screen.
            interfaceControls.add(ObjectDefinitionFactory.createObjectDefinition(controls.getJSONObject(i)));
        }
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public FragmentProperties createFragmentProperties(VariableScope scope)
    {
        return fragmentProperties.create(scope);
    }

    public IOccasioCompatibleProperties<?> createViewProperties(VariableScope scope, ViewContext context)
    {
        // If the view definition's init returns anything other than view properties, this cast
        // throws ClassCastException.
        return (IOccasioCompatibleProperties<?>) view.init(scope, context);
    }

    public List<ObjectDefinition> getInterfaceControls()
    {
        // Returns the list itself, so changes made by a caller alter this screen.
        return interfaceControls;
    }
}
