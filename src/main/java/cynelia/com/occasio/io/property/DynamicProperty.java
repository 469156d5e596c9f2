package cynelia.com.occasio.io.property;

import cynelia.com.occasio.scream.nodes.UpdatingType;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.update_notifications.UpdateManager;

import java.util.Objects;

/**
 * A property whose value the app sets while it runs; readers are told when it changes.
 */
public class DynamicProperty<T> implements AnyProperty<T>, UpdatingType {
    private final String name;
    private final UpdateManager updateManager = new UpdateManager();
    private T value;

    public DynamicProperty(String name, T value) {
        this.name = name;
        this.value = value;
    }

    /**
     * @return whether the value changed, in which case readers were notified
     */
    public boolean setValue(T newValue) {
        if (Objects.equals(value, newValue)) return false;
        value = newValue;
        updateManager.notifyUpdate();
        return true;
    }

    @Override
    public T getOptionalValue(IUpdatables updatables) {
        updatables.add(this);
        return value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UpdateManager getUpdateManager() {
        return updateManager;
    }

    /**
     * The value, read without subscribing the reader to its changes.
     */
    public T getOptionalValueIgnoringUpdates() {
        return value;
    }
}
