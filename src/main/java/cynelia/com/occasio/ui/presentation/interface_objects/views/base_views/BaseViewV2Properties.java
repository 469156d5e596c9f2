/*
 * Base for control views' properties. Subclasses supply initBaseView, which initView simply
 * forwards to. A static helper finds the nearest ScrollView above a parent by walking up the
 * Android view tree.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.base_views;

import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

import cynelia.com.occasio.ui.presentation.ViewContext;
import cynelia.com.occasio.ui.presentation.interface_objects.Parent;
import cynelia.com.occasio.ui.presentation.interface_objects.views.IOccasioCompatible;
import cynelia.com.occasio.ui.presentation.interface_objects.views.ViewProperties;
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition;
import cynelia.com.occasio.variables_scope.VariableScope;

/**
 * Properties of a control view: initBaseView builds the view, ViewProperties adds the base styling.
 */
public abstract class BaseViewV2Properties<V extends View & IOccasioCompatible<?>> extends ViewProperties<V> {
    public BaseViewV2Properties(ViewObjectDefinition definition, VariableScope scope, ViewContext context) {
        super(definition, scope, context);
    }

    public abstract V initBaseView(Parent parent);

    @Override
    public V initView(Parent parent) {
        return initBaseView(parent);
    }

    /**
     * The nearest ScrollView that holds the parent, or null.
     */
    public static ScrollView getParentScrollView(Parent parent) {
        // A parent that is not an Android View has no view tree to climb, so the result is null.
        ViewParent view = parent instanceof View ? (ViewParent) parent : null;
        // The walk starts at the parent itself, so a parent that is itself a ScrollView is
        // returned; it ends at the root, whose getParent is null.
        while (view != null && !(view instanceof ScrollView)) {
            view = view.getParent();
        }
        return (ScrollView) view;
    }
}
