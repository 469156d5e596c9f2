package cynelia.com.occasio.ui.presentation.menu_controls;

import android.content.Context;

import cynelia.com.occasio.storyboard.StoryboardInterface;
import cynelia.com.occasio.ui.MainActivity;
import cynelia.com.occasio.ui.ModalFragment;
import cynelia.com.occasio.ui.PushFragment;
import cynelia.com.occasio.ui.interface_fragment.InterfaceFragment;
import android.view.Menu;

import cynelia.com.occasio.ui.presentation.GlobalToolbar;
import cynelia.com.occasio.ui.presentation.interface_objects.IObject;
import cynelia.com.occasio.ui.presentation.interface_objects.Parent;
import cynelia.com.occasio.ui.presentation.interface_objects.ParentHelper;

/**
 * A control of a screen's toolbar, shown as a menu item.
 */
public abstract class InterfaceControl<P extends InterfaceControlProperties<?>> implements IObject<P> {
    private final ParentHelper<P> parentHelper;

    public InterfaceControl(Parent parent, P properties) {
        parentHelper = new ParentHelper<>(parent, properties);
    }

    /**
     * Adds the control's item to the toolbar's menu.
     */
    public abstract void addMenuItem(Menu menu, GlobalToolbar toolbar);

    /**
     * The control's menu item was chosen: runs its "tap" actions, as a button does.
     */
    public void selected() {
        getProperties().performAction(this, "tap");
    }

    @Override
    public Context getContext() {
        return parentHelper.getContext();
    }

    @Override
    public P getProperties() {
        return parentHelper.getProperties();
    }

    @Override
    public InterfaceFragment getInterfaceFragment() { return parentHelper.getInterfaceFragment(); }

    @Override
    public MainActivity getMainActivity() { return parentHelper.getMainActivity(); }

    @Override
    public ModalFragment getModalFragment() { return parentHelper.getModalFragment(); }

    @Override
    public PushFragment getPushFragment() { return parentHelper.getPushFragment(); }

    @Override
    public StoryboardInterface getStoryboardInterface() { return parentHelper.getStoryboardInterface(); }
}
