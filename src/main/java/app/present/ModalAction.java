/*
 * Reads the target interface id from the JSON at construction and, whenever the created action is
 * applied, hands that id to the shared ModalPresenter together with the parent and a new
 * SegueConnections object.
 */
package app.present;

import cynelia.com.occasio.actions.ActionListener;
import cynelia.com.occasio.actions.segue.SegueConnections;
import cynelia.com.occasio.io.property.Property;
import cynelia.com.occasio.io.types.data.individual.Bool;
import cynelia.com.occasio.ui.presentation.interface_objects.Parent;
import cynelia.com.occasio.variables_scope.VariableScope;

import actions.BoolPropertyAction;
import actions.EnabledAction;
import actions.VoidPropertyAction;

import modal.ModalPresenter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Storyboard action "modal": shows the storyboard interface "interface" in a modal over the app.
 */
public class ModalAction extends EnabledAction {
    private final int interfaceId;

    public ModalAction(JSONObject json) throws JSONException {
        super(json);
        // getInt throws JSONException when "interface" is absent or not a number, so a bad entry
        // fails while the storyboard is parsed rather than when the action runs.
        interfaceId = json.getInt("interface");
    }

    @Override
    public BoolPropertyAction createAction(Property<Bool> property, VariableScope boundScope) {
        return new VoidPropertyAction(property) {
            @Override
            protected void applyChange(Property<Bool> property, Parent parent, boolean preview, ActionListener listener) {
                ModalPresenter.INSTANCE.present(parent, interfaceId, new SegueConnections());
            }
        };
    }
}
