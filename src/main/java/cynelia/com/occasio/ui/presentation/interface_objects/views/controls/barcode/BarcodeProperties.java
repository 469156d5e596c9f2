/*
 * Each key is a Property bound to the definition's properties and variable scope. The format
 * property overrides its optional read so that a missing format falls back to QR, and all four are
 * registered before the Barcode view is built from them.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.controls.barcode;

import cynelia.com.occasio.io.property.Property;
import cynelia.com.occasio.io.types.data.individual.Bool;
import cynelia.com.occasio.io.types.data.individual.Colour;
import cynelia.com.occasio.io.types.data.individual.Text;
import cynelia.com.occasio.io.types.data.ui.BarcodeFormat;
import cynelia.com.occasio.ui.presentation.ViewContext;
import cynelia.com.occasio.ui.presentation.interface_objects.Parent;
import cynelia.com.occasio.ui.presentation.interface_objects.views.base_views.BaseViewV2Properties;
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.variables_scope.VariableScope;

/**
 * Reads the barcode keys from the view definition: the data to encode, its format, its colour and
 * whether the screen goes to full brightness while it shows.
 */
public class BarcodeProperties extends BaseViewV2Properties<Barcode> {

    public final Property<Text> data;
    public final Property<BarcodeFormat> format;
    public final Property<Colour> color;
    public final Property<Bool> maxBrightness;

    public BarcodeProperties(ViewObjectDefinition definition, VariableScope scope, ViewContext context) {
        super(definition, scope, context);
        data = new Property<>(Text.CREATOR, definition.getProperties(), "data", scope);
        format = new Property<BarcodeFormat>(BarcodeFormat.CREATOR, definition.getProperties(), "format", scope) {
            // An absent format is QR.
            @Override
            public BarcodeFormat getOptionalValue(IUpdatables updatables) {
                // Only this optional read is overridden, so only it supplies QR.
                BarcodeFormat value = super.getOptionalValue(updatables);
                // Only a null result is replaced; any format that is read passes through
                // unchanged.
                return value != null ? value : BarcodeFormat.QR;
            }
        };
        // The key is spelt color, matching the activity indicator's key.
        color = new Property<>(Colour.CREATOR, definition.getProperties(), "color", scope);
        maxBrightness = new Property<>(Bool.CREATOR, definition.getProperties(), "max_brightness", scope);
        register(data, format, color, maxBrightness);
    }

    @Override
    public Barcode initBaseView(Parent parent) {
        // Each call builds a new Barcode holding these properties.
        return new Barcode(parent, this);
    }
}
