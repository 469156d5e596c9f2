/*
 * A map popover view that only passes its parent and popover properties to the generic View base
 * class.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.map.popover;

import cynelia.com.occasio.ui.presentation.interface_objects.Parent;
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.View;

public class MapPopover extends View<MapPopoverProperties> {

	private static final String TAG = "MapPopover";

	public MapPopover(final Parent parent, final MapPopoverProperties properties) {
		super(parent, properties);
	}
}
