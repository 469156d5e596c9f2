package cynelia.com.occasio.ui.presentation.interface_objects;

import android.content.Context;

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
    public Parent getParentHost() {
        return parentHelper.getParentHost();
    }
}
