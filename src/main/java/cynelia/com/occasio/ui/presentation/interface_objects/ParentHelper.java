package cynelia.com.occasio.ui.presentation.interface_objects;

import android.content.Context;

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
    public Parent getParentHost() {
        return parent;
    }
}
