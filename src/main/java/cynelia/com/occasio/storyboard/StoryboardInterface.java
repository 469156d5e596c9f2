/*
 * Turns one storyboard interface entry in JSON into its per-object actions, template event
 * actions, interface-level actions and relations, and picks the subclass that later creates its
 * screen. fromJson requires an "id". It files each object's events either by event name through
 * ActionParser.parseEvents or by numeric template event, and parses relations against the given
 * scope. It returns a StoryboardViewInterface when an "interface" key is present, or a
 * TabGroupInterface for class "tab_group". The getters return the stored collections directly, and
 * createScreen is the one method in which the subclasses differ.
 */
package cynelia.com.occasio.storyboard;

import android.util.SparseArray;

import actions.ActionParser;
import cynelia.com.occasio.actions.ActionConstructor;
import cynelia.com.occasio.actions.segue.SegueConnections;
import cynelia.com.occasio.storyboard.exceptions.StoryboardIncorrectJSON;
import cynelia.com.occasio.ui.interface_fragment.InterfaceFragment;
import cynelia.com.occasio.variables_scope.VariableScope;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import relations.Relation;
import screens.ScreenInstance;
import tabs.ScreenFactory;

/**
 * Storyboard entry of an interface, with its actions and relations.
 */

public abstract class StoryboardInterface
{
    /**
     * Read by both subclasses when they build a screen.
     */
    protected final int interfaceId;
    /**
     * Maps object id, then event name, to actions, for objects whose first event has no
     * template_event key.
     */
    private final SparseArray<Map<String, List<ActionConstructor>>> actionsByObject;
    private final Map<String, List<ActionConstructor>> interfaceActions;
    private final Relation[] relations;
    /**
     * Maps object id, then template event number, to actions, for objects whose first event has a
     * template_event key.
     */
    private final SparseArray<SparseArray<List<ActionConstructor>>> templateEventActions;

    public StoryboardInterface(int interfaceId, SparseArray<Map<String, List<ActionConstructor>>> actionsByObject,
                               Map<String, List<ActionConstructor>> interfaceActions,
                               Relation[] relations,
                               SparseArray<SparseArray<List<ActionConstructor>>> templateEventActions)
    {
        this.interfaceId = interfaceId;
        this.actionsByObject = actionsByObject;
        this.interfaceActions = interfaceActions;
        this.relations = relations;
        this.templateEventActions = templateEventActions;
    }

    /**
     * Throws StoryboardIncorrectJSON for a missing or -1 id and for an unknown class. Throws
     * JSONException when a required key, such as an entry's "object" or "actions", is absent.
     */
    public static StoryboardInterface fromJson(JSONObject storyboardInterface, VariableScope scope) throws StoryboardIncorrectJSON, JSONException
    {
        int interfaceId = storyboardInterface.optInt("id", -1);

        // optInt gives -1 when "id" is absent or not numeric, so an explicit id of -1 is rejected
        // the same way.
        if(-1 == interfaceId) throw new StoryboardIncorrectJSON("Storyboard interface ID is missing or invalid");

        SparseArray<Map<String, List<ActionConstructor>>> actionsByObject = new SparseArray<>();
        SparseArray<SparseArray<List<ActionConstructor>>> templateEventActions = new SparseArray<>();

        JSONArray objectEvents = storyboardInterface.optJSONArray("actions");

        if(null != objectEvents)
        {
            for(int i = 0; i < objectEvents.length(); ++i)
            {
                JSONObject currentObject = objectEvents.getJSONObject(i);

                if(null != currentObject)
                {
                    int objectId = currentObject.getInt("object");

                    JSONArray events = currentObject.getJSONArray("actions");

                    // An object with an empty event array is skipped and appears in neither map.
                    if(events.length() > 0)
                    {
                        JSONObject currentEvent = events.getJSONObject(0);

                        // The first event alone decides the layout for the whole object. With
                        // template_event, every event must carry a template_event number and an
                        // actions array; without it, all events go to parseEvents.
                        boolean isTemplate = currentEvent.has("template_event");

                        if(!isTemplate)
                        {
                            actionsByObject.put(objectId,
                                    ActionParser.parseEvents(events));
                        }
                        else
                        {
                            SparseArray<List<ActionConstructor>> eventActions = new SparseArray<>();

                            for(int j = 0; j < events.length(); ++j)
                            {
                                currentEvent = events.getJSONObject(j);

                                List<ActionConstructor> actions = new ArrayList<>();

                                JSONArray currentCompleteAction = currentEvent.getJSONArray("actions");

                                for(int k = 0; k < currentCompleteAction.length(); ++k)
                                {
                                    ActionConstructor action = ActionParser.createAction(currentCompleteAction.getJSONObject(k));
                                    // Null actions from the parser are dropped, so an event can
                                    // map to an empty list.
                                    if(null != action) actions.add(action);
                                }

                                // A repeated template_event number replaces the earlier list for
                                // the same object.
                                eventActions.put(currentEvent.getInt("template_event"),
                                        actions);
                            }

                            templateEventActions.put(objectId,
                                    eventActions);
                        }
                    }
                }
            }
        }

        JSONArray interfaceEvents = storyboardInterface.optJSONArray("interface_actions");

        // Called even when "interface_actions" is absent, in which case it receives null.
        Map<String, List<ActionConstructor>> interfaceActions = ActionParser.parseEvents(interfaceEvents);

        JSONArray relations = storyboardInterface.optJSONArray("relations");

        // An entry without relations has none.
        Relation[] relationsArray = new Relation[relations == null ? 0 : relations.length()];

        // The bound is the length of the array sized above, so a null relations array gives zero
        // passes and is never dereferenced.
        for(int i = 0; i < relationsArray.length; ++i)
        {
            relationsArray[i] = Relation.fromJson(relations.getJSONObject(i), scope);
        }

        // The "interface" key takes priority: when it is present, "class" is not read and the
        // key's value becomes the view id, with optInt giving 0 for a non-numeric value.
        if(storyboardInterface.has("interface"))
        {
            return new StoryboardViewInterface(interfaceId, actionsByObject, interfaceActions, relationsArray,
                    storyboardInterface.optInt("interface"), templateEventActions);
        }

        // A missing or unrecognised class reaches the default case and throws.
        String clazz = storyboardInterface.optString("class");

        switch(clazz)
        {
            case "tab_group":
                return new TabGroupInterface(interfaceId, actionsByObject, interfaceActions, relationsArray, templateEventActions);

            default:
                throw new StoryboardIncorrectJSON("Storyboard interface class " + clazz + " does not exist");

        }

    }

    /**
     * Null when the object has no name-keyed events, including objects that use template events
     * instead.
     */
    public Map<String, List<ActionConstructor>> getActionsForObject(int objectId)
    {
        if(null == actionsByObject) return null;
        return actionsByObject.get(objectId);
    }

    /**
     * Null for objects that have no template events.
     */
    public SparseArray<List<ActionConstructor>> getTemplateEvents(int objectId)
    {
        return templateEventActions.get(objectId);
    }

    public int getId()
    {
        return interfaceId;
    }

    public Map<String, List<ActionConstructor>> getInterfaceActions()
    {
        return interfaceActions;
    }


    public Relation[] getRelations()
    {
        return relations;
    }

    /**
     * Builds the screen instance shown for this entry; each subclass supplies its own factory.
     */
    public abstract ScreenInstance createScreen(String interfaceUUID, String name, SegueConnections connection);

    /**
     * Chosen for class "tab_group"; its screens come from ScreenFactory with this interface's id.
     */
    private static class TabGroupInterface extends StoryboardInterface
    {

        public TabGroupInterface(int interfaceId, SparseArray<Map<String, List<ActionConstructor>>> actionsByObject,
                Map<String, List<ActionConstructor>> interfaceActions, Relation[] relations,
                SparseArray<SparseArray<List<ActionConstructor>>> templateEventActions)
        {
            super(interfaceId, actionsByObject, interfaceActions, relations, templateEventActions);
        }

        @Override
        public ScreenInstance createScreen(String interfaceUUID, String objectUUID, SegueConnections connections)
        {
            return ScreenFactory.createScreen(interfaceUUID, interfaceId, objectUUID, connections);
        }
    }

    /**
     * Chosen when the entry has an "interface" key; its viewId selects the view that
     * InterfaceFragment shows.
     */
    public static class StoryboardViewInterface extends StoryboardInterface
    {
        private final int viewId;

        /**
         * The second argument is the per-object action map and the third the interface-level map,
         * passed to the base constructor in that same order.
         */
        public StoryboardViewInterface(int interfaceId, SparseArray<Map<String, List<ActionConstructor>>> interfaceActions,
                Map<String, List<ActionConstructor>> events, Relation[] relations, int viewId,
                SparseArray<SparseArray<List<ActionConstructor>>> templateEventActions)
        {
            super(interfaceId, interfaceActions, events, relations, templateEventActions);
            this.viewId = viewId;
        }

        @Override
        public ScreenInstance createScreen(String interfaceUUID, String name, SegueConnections connections)
        {
            return InterfaceFragment.newInstance(interfaceUUID, viewId, interfaceId, name, connections);
        }
    }
}
