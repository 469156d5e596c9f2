/*
 * Builds, from a JSON-configured action, a property action that calls ModalPresenter when applied.
 * EnabledAction handles the JSON in the constructor. The VoidPropertyAction returned by
 * createAction passes the listener and the modal's id to dismiss, then calls pop.
 */
package app.modal;

import cynelia.com.occasio.actions.ActionListener;
import cynelia.com.occasio.io.property.Property;
import cynelia.com.occasio.io.types.data.individual.Bool;
import cynelia.com.occasio.ui.ModalFragment;
import cynelia.com.occasio.ui.presentation.interface_objects.Parent;
import cynelia.com.occasio.variables_scope.VariableScope;

import actions.BoolPropertyAction;
import actions.EnabledAction;
import actions.VoidPropertyAction;

import modal.ModalPresenter;

import org.json.JSONObject;

public class DismissModalAction extends EnabledAction {
  public DismissModalAction(JSONObject object) {
    super(object);
  }

  @Override
  public BoolPropertyAction createAction(Property<Bool> property, VariableScope variableScope) {
    return new VoidPropertyAction(property) {
      @Override
      protected void applyChange(Property<Bool> property, Parent parent, boolean b, ActionListener listener) {
        // The modal is fetched on every apply, but its id is read only when a listener exists.
        ModalFragment modal = parent.getModalFragment();
        if(listener != null) {
          ModalPresenter.INSTANCE.dismiss(listener, modal.getModalFragmentId());
        }
        // pop runs whether or not a listener was supplied, and always after any dismiss call.
        ModalPresenter.INSTANCE.pop();
      }
    };

  }
}
