/*
 * Builds the app's storyboard from one JSON object and answers lookups from it. The constructor
 * reads templates and screens into SparseArrays keyed by id. It then reads the "storyboard"
 * section: interface entries (parsed with the shared VariableScope), the "initial" action and the
 * optional "named" action lists. The screen and interface getters look in these maps first and
 * fall back to the StoryboardInterfaceCache singleton. runInitialAction starts the flow with an
 * EventContext over that same scope, while the named-action runners use the scope of the context
 * they are given.
 */
package cynelia.com.occasio.storyboard;

import android.util.Log;
import android.util.SparseArray;

import cynelia.com.occasio.actions.ActionConstructor;
import cynelia.com.occasio.actions.ActionListener;
import cynelia.com.occasio.logging.Logger;
import cynelia.com.occasio.storyboard.exceptions.StoryboardIncorrectJSON;
import cynelia.com.occasio.ui.exceptions.PresentationError;
import cynelia.com.occasio.ui.presentation.interface_objects.Parent;
import cynelia.com.occasio.variables_scope.VariableScope;

import actions.ActionParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import screens.Screen;
import templates.Template;

/**
 * Storyboard of the application.
 *
 */
public class Storyboard
{
    private final SparseArray<Screen> screens;
    private final SparseArray<StoryboardInterface> interfaces;
    private final SparseArray<Template> templates;
    private final ActionConstructor initialAction;
    /**
     * Action lists keyed by name from the optional "named" object; this stays an empty map when
     * that object is absent or parsing stops before it is reached.
     */
    private final HashMap<String, List<ActionConstructor>> namedActions;
    /**
     * Shared by every StoryboardInterface and relation parsed here, and by the context the initial
     * action runs in.
     */
    private final VariableScope scope = new VariableScope();

    public Storyboard(JSONObject storyboard)
    {
        screens = new SparseArray<>();
        interfaces = new SparseArray<>();
        templates = new SparseArray<>();
        // The results go into locals so each final field is assigned exactly once after the try,
        // whatever the try throws.
        ActionConstructor parsedInitialAction = null;
        HashMap<String, List<ActionConstructor>> parsedNamedActions = new HashMap<>();

        try
        {

            // A failure at any step stops all later steps: a missing "templates" array leaves
            // screens, interfaces and all actions empty.
            JSONArray temporaryTemplates = storyboard.getJSONArray("templates");

            for(int i = 0; i < temporaryTemplates.length(); ++i)
            {
                Template template = new Template(temporaryTemplates.getJSONObject(i));

                // Keyed by the template's own id; a later template with the same id replaces the
                // earlier one.
                templates.put(template.getId(), template);
            }

            JSONArray temporaryInterfaces = storyboard.getJSONArray("interfaces");

            for(int i = 0; i < temporaryInterfaces.length(); ++i)
            {
                Screen screen = new Screen(temporaryInterfaces.getJSONObject(i));

                screens.put(screen.getId(), screen);
            }

            JSONObject actions = storyboard.getJSONObject("storyboard");

            JSONArray interfaces = actions.getJSONArray("interfaces");

            for(int i = 0; i < interfaces.length(); ++i)
            {
                // fromJson throws StoryboardIncorrectJSON for a bad id or an unknown class, which
                // ends parsing for this entry and every later part.
                StoryboardInterface currentInterface = StoryboardInterface.fromJson(interfaces.getJSONObject(i), scope);

                this.interfaces.put(currentInterface.getId(), currentInterface);
            }

            // A missing "initial" object throws here, so no named actions are read and
            // initialAction stays null.
            parsedInitialAction = ActionParser.createAction(actions.getJSONObject("initial"));

            JSONObject namedActions = actions.optJSONObject("named");

            if(null != namedActions)
            {
                for(Iterator<String> i = namedActions.keys(); i.hasNext();)
                {
                    String currentName = i.next();

                    List<ActionConstructor> currentActionList = new ArrayList<>();

                    JSONArray currentActionArray = namedActions.getJSONArray(currentName);

                    for(int j = 0; j < currentActionArray.length(); ++j)
                    {
                        ActionConstructor currentAction = ActionParser.createAction(currentActionArray.getJSONObject(j));

                        // Entries the parser returns as null are dropped, so a list can be shorter
                        // than its JSON array, or empty.
                        if(null != currentAction) currentActionList.add(currentAction);
                    }

                    parsedNamedActions.put(currentName, currentActionList);
                }
            }

        }
        catch(JSONException e)
        {
            // Parse errors are only printed, and the storyboard is still built with whatever was
            // read before the failure.
            e.printStackTrace();
        }
        catch(PresentationError.InvalidJSON invalidJSON)
        {
            invalidJSON.printStackTrace();
        }
        catch(StoryboardIncorrectJSON storyboardIncorrectJSON)
        {
            storyboardIncorrectJSON.printStackTrace();
        }

        initialAction = parsedInitialAction;
        namedActions = parsedNamedActions;
    }


    /**
     * Looks in this storyboard's screens first; for an id not found there, it returns the cache's
     * screen, which may also be null.
     */
    public Screen getScreen(int i)
    {
        Screen return_; // Return value for cleaner code.

        return_ = screens.get(i);

        if(null != return_) return return_;

        return_ = StoryboardInterfaceCache.getInstance().getScreen(i);

        return return_;
    }

    public StoryboardInterface getStoryboardInterface(int i)
    {
        StoryboardInterface return_;

        return_ = interfaces.get(i);

        if(null != return_) return return_;

        return_ = StoryboardInterfaceCache.getInstance().getStoryboardInterface(i);

        return return_;
    }

    public Template getTemplate(int i)
    {
        Template return_; // Return value

        return_ = templates.get(i);

        if(null != return_) return return_;


        // Templates have no cache fallback, so an unknown id gives null.
        return null;
    }

    /**
     * Leaves a breadcrumb with the name, then runs, in list order, each action whose canExecute
     * accepts the caller's scope. An unknown name only logs an error. Actions run with false as
     * the second execute argument, where the initial action gets true.
     */
    public void runNamedActions(EventContext parent, String name)
    {
        HashMap<String, Object> arguments = new HashMap<>();

        arguments.put("name", name);

        Logger.leaveBreadcrumb("StoryboardAction", arguments);

        List<ActionConstructor> actions = this.namedActions.get(name);

        if(null == actions)
        {
            Log.e("Storyboard", "No named actions: " + name);
            return;
        }

        for(ActionConstructor e: actions)
        {
            if(e.canExecute(parent.getScope()))
            {
                e.execute(parent, false);
            }
        }
    }


    /**
     * Same flow as runNamedActions, but each action that runs also receives the listener. The
     * breadcrumb label here carries a colon and a space.
     */
    public void runNamedActionsWithListener(EventContext parent, String name, ActionListener fire)
    {
        HashMap<String, Object> arguments = new HashMap<>();

        arguments.put("name", name);

        Logger.leaveBreadcrumb("StoryboardAction: ", arguments);

        List<ActionConstructor> actions = this.namedActions.get(name);

        if(null == actions)
        {
            Log.e("Storyboard", "No named actions: " + name);
            return;
        }

        for(ActionConstructor e: actions)
        {
            if(e.canExecute(parent.getScope()))
            {
                e.executeWithListener(parent, false,fire);
            }
        }

    }

    /**
     * Only logs when no initial action was parsed. Otherwise it runs the action once, in a new
     * EventContext over root and the storyboard's own scope.
     */
    public void runInitialAction(Parent root)
    {

        if(null == initialAction)
        {
            Log.e("Storyboard", "null == mInitialAction");
            return;
        }

        initialAction.execute(new EventContext(root, scope), true);
    }
}
