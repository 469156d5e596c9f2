/*
 * Holds the scanner's one output, "Code", and creates its camera view. CameraQrView writes each
 * decoded text into mCode before running the "scan" actions, so those actions see the new code.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.qr;

import cynelia.com.occasio.io.property.SettableDynamicProperty;
import cynelia.com.occasio.io.types.data.individual.Text;
import cynelia.com.occasio.ui.presentation.ViewContext;
import cynelia.com.occasio.ui.presentation.interface_objects.Parent;
import cynelia.com.occasio.ui.presentation.interface_objects.views.base_views.BaseViewV2Properties;
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition;
import cynelia.com.occasio.variables_scope.VariableScope;

/**
 * The last code that the camera view read, as its settable "Code".
 */
public class CameraQrViewProperties extends BaseViewV2Properties<CameraQrView> {
    /**
     * Package-visible so CameraQrView can set it from each scan result.
     */
    final SettableDynamicProperty<Text> mCode = new SettableDynamicProperty<>("Code", Text.CREATOR, null);

    public CameraQrViewProperties(ViewObjectDefinition definition, VariableScope scope, ViewContext context) {
        super(definition, scope, context);
        // Registered after super returns, so the base properties are set up before "Code" joins
        // them.
        register(mCode);
    }

    @Override
    public CameraQrView initBaseView(Parent parent) {
        return new CameraQrView(parent, this);
    }
}
