/*
 * Reads an activity indicator's color and indicator_size keys as properties resolved in the
 * definition's variable scope and registers both, then builds an ActivityIndicator that reads
 * them.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.controls.activity_indicator;

import cynelia.com.occasio.io.property.Property;
import cynelia.com.occasio.io.types.data.individual.Colour;
import cynelia.com.occasio.io.types.data.ui.IndicatorSize;
import cynelia.com.occasio.ui.presentation.ViewContext;
import cynelia.com.occasio.ui.presentation.interface_objects.Parent;
import cynelia.com.occasio.ui.presentation.interface_objects.views.base_views.BaseViewV2Properties;
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition;
import cynelia.com.occasio.variables_scope.VariableScope;

/**
 * An activity indicator's keys: color and indicator_size (small or large).
 */
public class ActivityIndicatorProperties extends BaseViewV2Properties<ActivityIndicator> {
    final Property<Colour> mColour;
    final Property<IndicatorSize> mIndicatorSize;

    public ActivityIndicatorProperties(ViewObjectDefinition definition, VariableScope scope, ViewContext context) {
        super(definition, scope, context);
        // The key is spelt color, not colour, though the type is Colour.
        mColour = new Property<>(Colour.CREATOR, definition.getProperties(), "color", scope);
        mIndicatorSize = new Property<>(IndicatorSize.CREATOR, definition.getProperties(), "indicator_size", scope);
        register(mColour, mIndicatorSize);
    }

    @Override
    public ActivityIndicator initBaseView(Parent parent) {
        // Each call gives a new ActivityIndicator holding these same properties.
        return new ActivityIndicator(parent, this);
    }
}
