/*
 * Pairs a PropertyDefinition with the VariableScope it is resolved in, so each read resolves the
 * definition again against that scope. The extra constructors only build the definition from a
 * creator, JSON and a target name; the order of json and target decides which PropertyDefinition
 * constructor is used. The static helpers test a value that may be absent.
 */
package cynelia.com.occasio.io.property;

import cynelia.com.occasio.io.types.Creator;
import cynelia.com.occasio.io.types.PropertyDefinition;
import cynelia.com.occasio.io.types.data.individual.Bool;
import cynelia.com.occasio.update_notifications.DefaultUpdatables;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.variables_scope.VariableScope;

import org.json.JSONObject;


public class Property<T> implements AnyProperty<T> {
    private final PropertyDefinition<T> valueType;
    private final VariableScope scope;

    public Property(PropertyDefinition<T> valueType, VariableScope scope){
        this.valueType = valueType;
        this.scope = scope;
    }

    public Property(Creator.Castable<T> creator, String target, JSONObject json, VariableScope scope) {
        this(new PropertyDefinition<>(creator, target, json), scope);
    }

    public Property(Creator.Castable<T> creator, JSONObject json, String target, VariableScope scope) {
        this(new PropertyDefinition<>(creator, json, target), scope);
    }

    public Property(Creator.Castable<T> creator, JSONObject json, String target, VariableScope scope, boolean isOptional) {
        this(new PropertyDefinition<>(creator, json, target, isOptional), scope);
    }

    public static <T> boolean testOptional(Property<T> property, ValueCheck<T> test, IUpdatables updatables) {
        // An absent property or a null value passes; only a present value is tested. With a Bool
        // property, isTrueOrAbsent returns true for true or absent, and false only for an explicit
        // false.
        if (property == null) return true;
        final T optional = property.getOptionalValue(updatables);
        return optional == null || test.test(optional);
    }

    public static boolean isFalseOrAbsent(Property<Bool> property, IUpdatables updatables) {
        return testOptional(property, Property::isFalse, updatables);
    }

    public static boolean isTrueOrAbsent(Property<Bool> property, IUpdatables updatables) {
        return testOptional(property, Bool::getValue, updatables);
    }

    private static boolean isFalse(Bool bool) {
        return !bool.getValue();
    }

    public Object asObject() {
        return getOptionalValue(DefaultUpdatables.INSTANCE);
    }

    /**
     * The value now, without subscribing to its changes.
     */
    public T getValue() {
        return getOptionalValue(DefaultUpdatables.INSTANCE);
    }

    @Override
    public String getName() {
        return valueType.getName();
    }

    @Override
    public T getOptionalValue(IUpdatables updatables) {
        // Resolution runs on every call with the given updatables, so this class keeps no copy of
        // the value.
        return valueType.resolve(scope, updatables);
    }

    public interface ValueCheck<T> {
        boolean test(T value);
    }
}
