package cynelia.com.occasio.ui.presentation.interface_objects;

import android.content.Context;

import cynelia.com.occasio.storyboard.StoryboardInterface;
import cynelia.com.occasio.ui.MainActivity;
import cynelia.com.occasio.ui.ModalFragment;
import cynelia.com.occasio.ui.PushFragment;
import cynelia.com.occasio.ui.interface_fragment.InterfaceFragment;

/**
 * An interface object that is no view: it only holds its properties for the object that reads
 * them.
 */
public class Object<P> implements IObject<P> {
    private final ParentHelper<P> parentHelper;

    public Object(Parent parent, P properties) {
        parentHelper = new ParentHelper<>(parent, properties);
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
