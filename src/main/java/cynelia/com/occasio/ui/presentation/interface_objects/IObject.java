package cynelia.com.occasio.ui.presentation.interface_objects;

import cynelia.com.occasio.storyboard.StoryboardInterface;
import cynelia.com.occasio.ui.MainActivity;
import cynelia.com.occasio.ui.ModalFragment;
import cynelia.com.occasio.ui.PushFragment;
import cynelia.com.occasio.ui.interface_fragment.InterfaceFragment;

/**
 * An object built from its properties; it is the parent of the objects it holds. The host lookups
 * go up through the parent it was built under.
 */
public interface IObject<P> extends Parent {
    P getProperties();

    /** The parent this object was built under, or null. */
    default Parent getParentHost() {
        return null;
    }

    @Override
    default InterfaceFragment getInterfaceFragment() {
        return getParentHost() == null ? null : getParentHost().getInterfaceFragment();
    }

    @Override
    default MainActivity getMainActivity() {
        return getParentHost() == null ? null : getParentHost().getMainActivity();
    }

    @Override
    default ModalFragment getModalFragment() {
        return getParentHost() == null ? null : getParentHost().getModalFragment();
    }

    @Override
    default PushFragment getPushFragment() {
        return getParentHost() == null ? null : getParentHost().getPushFragment();
    }

    @Override
    default StoryboardInterface getStoryboardInterface() {
        return getParentHost() == null ? null : getParentHost().getStoryboardInterface();
    }
}
