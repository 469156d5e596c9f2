/*
 * Creates actions that open the Android application details settings screen for this app. The
 * package name is taken from the parent's context at the moment the action runs, and the
 * constructor reads nothing beyond what EnabledAction takes.
 */
package app.settings;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import cynelia.com.occasio.actions.ActionListener;
import cynelia.com.occasio.io.property.Property;
import cynelia.com.occasio.io.types.data.individual.Bool;
import cynelia.com.occasio.ui.presentation.interface_objects.Parent;
import cynelia.com.occasio.variables_scope.VariableScope;

import actions.BoolPropertyAction;
import actions.EnabledAction;
import actions.VoidPropertyAction;

import org.json.JSONObject;

/**
 * Storyboard action "open_settings": opens the system settings page of this app (permissions,
 * notifications).
 */
public class OpenSettingsAction extends EnabledAction {
    public OpenSettingsAction(JSONObject json) {
        super(json);
    }

    @Override
    public BoolPropertyAction createAction(Property<Bool> property, VariableScope boundScope) {
        return new VoidPropertyAction(property) {
            @Override
            protected void applyChange(Property<Bool> property, Parent parent, boolean preview, ActionListener listener) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", parent.getContext().getPackageName(), null));
                // NEW_TASK lets the settings screen start even when parent's context is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                parent.getContext().startActivity(intent);
            }
        };
    }
}
