package cynelia.com.occasio.ui.presentation.interface_objects;

import android.content.Context;

import cynelia.com.occasio.storyboard.StoryboardInterface;
import cynelia.com.occasio.ui.MainActivity;
import cynelia.com.occasio.ui.ModalFragment;
import cynelia.com.occasio.ui.PushFragment;
import cynelia.com.occasio.ui.interface_fragment.InterfaceFragment;

/**
 * What hosts storyboard content and its events (MainActivity, ModalFragment, screen objects).
 * Each lookup gives the nearest one above, or null where there is none; hosts and the objects
 * they hold answer them.
 */
public interface Parent {
    Context getContext();

    default InterfaceFragment getInterfaceFragment() {
        return null;
    }

    default MainActivity getMainActivity() {
        return null;
    }

    default ModalFragment getModalFragment() {
        return null;
    }

    default PushFragment getPushFragment() {
        return null;
    }

    default StoryboardInterface getStoryboardInterface() {
        return null;
    }
}
