package cynelia.com.occasio.ui.presentation.interface_objects;

import android.content.Context;

import cynelia.com.occasio.storyboard.StoryboardInterface;
import cynelia.com.occasio.ui.MainActivity;
import cynelia.com.occasio.ui.ModalFragment;
import cynelia.com.occasio.ui.PushFragment;
import cynelia.com.occasio.ui.interface_fragment.InterfaceFragment;

/**
 * Holds an object's parent and properties; the parent lookups go up through the parent.
 */
public class ParentHelper<P> implements IObject<P> {
    private final Parent parent;
    private final P properties;

    public ParentHelper(Parent parent, P properties) {
        this.parent = parent;
        this.properties = properties;
    }

    @Override
    public Context getContext() {
        return parent.getContext();
    }

    @Override
    public P getProperties() {
        return properties;
    }

    @Override
    public InterfaceFragment getInterfaceFragment() { return parent.getInterfaceFragment(); }

    @Override
    public MainActivity getMainActivity() { return parent.getMainActivity(); }

    @Override
    public ModalFragment getModalFragment() { return parent.getModalFragment(); }

    @Override
    public PushFragment getPushFragment() { return parent.getPushFragment(); }

    @Override
    public StoryboardInterface getStoryboardInterface() { return parent.getStoryboardInterface(); }
}
