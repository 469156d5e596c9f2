/*
 * Reads a standard table cell's title, subtitle and accessory mode from its definition, registers
 * them, and makes the StandardRecyclerViewCell that shows them.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.list.cell.standard;

import cynelia.com.occasio.io.property.Property;
import cynelia.com.occasio.io.types.data.individual.Text;
import cynelia.com.occasio.io.types.data.ui.AccessoryMode;
import cynelia.com.occasio.ui.presentation.ViewContext;
import cynelia.com.occasio.ui.presentation.interface_objects.Parent;
import cynelia.com.occasio.ui.presentation.interface_objects.views.base_views.BaseViewV2Properties;
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition;
import cynelia.com.occasio.variables_scope.VariableScope;

/**
 * A table row's title, subtitle and accessory.
 */
public class StandardRecyclerViewCellProperties extends BaseViewV2Properties<StandardRecyclerViewCell> {
    /**
     * Any text, including null, is set on the title view, and the title view stays visible either
     * way.
     */
    final Property<Text> mTitle;
    /**
     * When this yields null, the cell hides the subtitle view rather than leaving an empty line.
     */
    final Property<Text> mSubtitle;
    /**
     * Only Disclosure and Checkmark show a mark; any other value leaves the accessory blank.
     */
    final Property<AccessoryMode> mAccessoryMode;

    public StandardRecyclerViewCellProperties(ViewObjectDefinition definition, VariableScope scope, ViewContext context) {
        super(definition, scope, context);
        mTitle = new Property<>(Text.CREATOR, definition.getProperties(), "title", scope);
        mSubtitle = new Property<>(Text.CREATOR, definition.getProperties(), "subtitle", scope);
        mAccessoryMode = new Property<>(AccessoryMode.CREATOR, definition.getProperties(), "accessory_mode", scope);
        register(mTitle, mSubtitle, mAccessoryMode);
    }

    @Override
    public StandardRecyclerViewCell initBaseView(Parent parent) {
        return new StandardRecyclerViewCell(parent, this);
    }
}
