/*
 * Reads a web view's url from its definition, registers it, and makes the WebV that loads it.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.controls.webv;

import cynelia.com.occasio.io.property.Property;
import cynelia.com.occasio.io.types.data.individual.Url;
import cynelia.com.occasio.ui.presentation.ViewContext;
import cynelia.com.occasio.ui.presentation.interface_objects.Parent;
import cynelia.com.occasio.ui.presentation.interface_objects.views.base_views.BaseViewV2Properties;
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition;
import cynelia.com.occasio.variables_scope.VariableScope;

/**
 * The page a web view shows.
 */
public class WebVProperties extends BaseViewV2Properties<WebV> {
    final Property<Url> mUrl;

    public WebVProperties(ViewObjectDefinition definition, VariableScope scope, ViewContext context) {
        super(definition, scope, context);
        // Url.CREATOR turns the url entry of the definition into a Url; WebV skips loading when
        // that Url or its value is null.
        mUrl = new Property<>(Url.CREATOR, definition.getProperties(), "url", scope);
        register(mUrl);
    }

    @Override
    public WebV initBaseView(Parent parent) {
        return new WebV(parent, this);
    }
}
