package cynelia.com.occasio.ui.presentation.interface_objects;

import android.content.Context;

/**
 * What hosts storyboard content and its events (MainActivity, ModalFragment, screen objects).
 * Only the member that the code in the build uses is declared so far.
 */
public interface Parent {
    Context getContext();
}
