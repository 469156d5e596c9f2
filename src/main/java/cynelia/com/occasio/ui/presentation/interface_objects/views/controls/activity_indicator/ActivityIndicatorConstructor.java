/*
 * Turns an activity_indicator definition into ActivityIndicatorProperties, read in the given
 * variable scope.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.controls.activity_indicator;

import cynelia.com.occasio.ui.ObjectConstructor;
import cynelia.com.occasio.ui.presentation.ViewContext;
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition;
import cynelia.com.occasio.variables_scope.VariableScope;

public class ActivityIndicatorConstructor implements ObjectConstructor.Definition<ActivityIndicatorProperties> {
    /**
     * The type name that marks a definition as an activity indicator.
     */
    public static final String TYPE = "activity_indicator";

    @Override
    public ActivityIndicatorProperties init(ViewObjectDefinition definition, VariableScope scope, ViewContext context) {
        return new ActivityIndicatorProperties(definition, scope, context);
    }
}
