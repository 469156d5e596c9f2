package cynelia.com.occasio.ui.presentation;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

import java.util.List;

import cynelia.com.occasio.ui.presentation.menu_controls.InterfaceControl;

/**
 * A screen's toolbar; its menu holds the screen's interface controls.
 */
public class GlobalToolbar extends Toolbar {
    public GlobalToolbar(Context context) {
        super(context);
    }

    public GlobalToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the menu's items with those of the given controls; null leaves the menu empty.
     */
    public void bindInterfaceControls(List<? extends InterfaceControl<?>> controls) {
        getMenu().clear();
        if (controls == null) return;
        for (InterfaceControl<?> control : controls) {
            control.addMenuItem(getMenu(), this);
        }
    }
}
