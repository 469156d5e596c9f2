package templates;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of Occasio.json's "templates": a view definition that objects build by template id.
 */
public class Template
{
    private final int id;
    private final JSONObject definition;

    public Template(JSONObject json) throws JSONException
    {
        id = json.getInt("id");
        definition = json;
    }

    public int getId()
    {
        return id;
    }

    /**
     * The template's view definition: the entry itself.
     */
    public JSONObject getDefinition()
    {
        return definition;
    }
}
