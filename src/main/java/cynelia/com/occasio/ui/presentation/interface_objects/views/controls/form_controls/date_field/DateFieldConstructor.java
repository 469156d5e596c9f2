/*
 * Builds date-field properties from a view definition, its variable scope and view context
 * whenever the object machinery asks for one.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.controls.form_controls.date_field;

import cynelia.com.occasio.ui.ObjectConstructor;
import cynelia.com.occasio.ui.presentation.ViewContext;
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition;
import cynelia.com.occasio.variables_scope.VariableScope;

public class DateFieldConstructor implements ObjectConstructor.Definition<DateFieldProperties> {
    /**
     * The definition type name for date fields.
     */
    public static final String TYPE = "date_field";

    @Override
    public DateFieldProperties init(ViewObjectDefinition definition, VariableScope scope, ViewContext context) {
        return new DateFieldProperties(definition, scope, context);
    }
}
