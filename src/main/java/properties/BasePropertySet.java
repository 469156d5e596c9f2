package properties;

import java.util.LinkedHashMap;
import java.util.Map;

import cynelia.com.occasio.io.property.AnyProperty;

/**
 * A set of named properties: each registered property is found again by its name.
 */
public abstract class BasePropertySet {
    private final Map<String, AnyProperty<?>> properties = new LinkedHashMap<>();

    /**
     * A property registered under a name already taken replaces the earlier one.
     */
    public void register(AnyProperty<?>... properties) {
        for (AnyProperty<?> property : properties) {
            this.properties.put(property.getName(), property);
        }
    }

    public AnyProperty<?> getProperty(String name) {
        return properties.get(name);
    }
}
