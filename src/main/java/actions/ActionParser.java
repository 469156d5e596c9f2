/*
 * Turns a JSON array of event entries into a map from event name to the list of actions to run for
 * it. parseEvents walks each entry, reads its "event" name and "actions" array, and hands every
 * action object to createAction. createAction picks the concrete action class from the object's
 * "action" string and passes it the whole object so that the class can read its own fields.
 */
package actions;

import cynelia.com.occasio.actions.ActionConstructor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.map.MapAction;
import app.modal.DismissModalAction;
import app.present.ModalAction;
import app.push.PushAction;
import app.script.ScriptAction;
import app.settings.OpenSettingsAction;
import app.share.ShareAction;
import app.toggle.SwitchAction;
import app.urlopen.UrlOpenAction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionParser {

    /**
     * Returns an empty map for a null or empty array, and null if any entry lacks "event". Entries
     * whose "actions" array is empty are skipped rather than mapped to an empty list. A repeated
     * event name replaces the earlier one, so
     * [{event:"tap",actions:[a]},{event:"tap",actions:[b]}] yields "tap" -> [b].
     */
    public static Map<String, List<ActionConstructor>> parseEvents(JSONArray eventsJson) throws JSONException {
        Map<String, List<ActionConstructor>> eventsMap = new HashMap<>();

        if (eventsJson != null && eventsJson.length() > 0) {
            for (int i = 0; i < eventsJson.length(); i++) {
                JSONObject e = eventsJson.getJSONObject(i);
                if (!e.has("event")) {
                    // An event without a name cannot be mapped, so the whole list is rejected.
                    return null;
                }
                String event = e.getString("event");

                // org.json's getJSONArray throws JSONException when "actions" is missing or is not
                // an array, so that entry ends the whole parse with an exception.
                JSONArray actionsJSON = e.getJSONArray("actions");
                if (actionsJSON.length() > 0) {
                    List<ActionConstructor> actions = new ArrayList<>();
                    for (int j = 0; j < actionsJSON.length(); j++) {
                        // An unrecognised "action" name makes createAction return null, and that
                        // null is added to the list as it is.
                        actions.add(createAction(actionsJSON.getJSONObject(j)));
                    }
                    eventsMap.put(event, actions);
                }
            }
        }
        return eventsMap;
    }

    /**
     * The declared EnabledAction type means every class built here extends it, so each one gets
     * its own "enabled" handling. getString throws when "action" is missing, and a name outside
     * the cases below returns null.
     */
    public static EnabledAction createAction(JSONObject json) throws JSONException {
        EnabledAction action = null;

        String actionName = json.getString("action");
        switch (actionName) {
            case "push":
                action = new PushAction(json);
                break;
            case "modal":
                action = new ModalAction(json);
                break;
            case "modal_pop":
                action = new DismissModalAction(json);
                break;
            case "url":
                action = new UrlOpenAction(json);
                break;
            case "map":
                action = new MapAction(json);
                break;
            case "script":
                action = new ScriptAction(json);
                break;
            case "switch":
                action = new SwitchAction(json);
                break;
            case "share":
                action = new ShareAction(json);
                break;
            case "open_settings":
                action = new OpenSettingsAction(json);
                break;
        }
        return action;
    }
}
