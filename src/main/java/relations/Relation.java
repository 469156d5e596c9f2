package relations;

import cynelia.com.occasio.io.property.Property;
import cynelia.com.occasio.io.types.data.individual.Text;
import cynelia.com.occasio.variables_scope.VariableScope;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A storyboard interface that another one holds, such as a tab of a tab group: its id and its
 * title, resolved in the storyboard's scope.
 */
public class Relation
{
    private final int interfaceId;
    private final Property<Text> title;

    private Relation(int interfaceId, Property<Text> title)
    {
        this.interfaceId = interfaceId;
        this.title = title;
    }

    public static Relation fromJson(JSONObject json, VariableScope scope) throws JSONException
    {
        return new Relation(json.getInt("interface"), new Property<>(Text.CREATOR, json, "title", scope));
    }

    public int getInterfaceId()
    {
        return interfaceId;
    }

    public Property<Text> getTitle()
    {
        return title;
    }
}
