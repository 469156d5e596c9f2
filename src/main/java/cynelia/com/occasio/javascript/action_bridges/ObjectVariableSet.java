/*
 * Assigns a JavaScript value to a named member of an object referenced from script. The "object"
 * value is turned into an ObjectReference and resolved to its property set, and the member found
 * there is set through whichever write path its property type supports. Failed writes are logged
 * rather than thrown, and every path returns null.
 */
package cynelia.com.occasio.javascript.action_bridges;

import android.util.Log;

import cynelia.com.occasio.BaseOccasioApplication;
import cynelia.com.occasio.io.property.AnyProperty;
import cynelia.com.occasio.io.property.SettableDynamicProperty;
import cynelia.com.occasio.io.types.Creator;
import cynelia.com.occasio.javascript.JavaScriptBridge;
import cynelia.com.occasio.javascript.JavaScriptUtils;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.ui.presentation.ObjectReference;

import java.util.HashMap;

import properties.BasePropertySet;
import properties.WritableProperty;

/**
 * An action for setting an object's member
 * object: a JavaScript value object reference
 * member: a string member name
 * value: a JavaScript value
 */
public class ObjectVariableSet extends JavaScriptBridge {
    public static final String TYPE = "object_variable_set";
    public static final String TAG = "ObjectVariableSet";

    /**
     * Sends the object, member name, value and exception message as one tagged map to the
     * application's Occasio logger.
     */
    private void logError(JavaScriptValue object,
                          String member,
                          JavaScriptValue value,
                          Exception exception) {
        BaseOccasioApplication.getContext().getOccasioLogger().logErrorWithTag(TAG, new HashMap<String, String>(){{
            put("object", object.asString());
            put("member", member);
            put("value", value.toString());
            put("exception", exception.getMessage());
        }});
    }

    @Override
    public JavaScriptValue performAction(JavaScriptValue actionProperties) {
        JavaScriptValue object = JavaScriptUtils.getJSValue(actionProperties, "object");
        String member = JavaScriptUtils.getString(actionProperties, "member");
        JavaScriptValue newValue = JavaScriptUtils.getJSValue(actionProperties, "value");

        ObjectReference ref = null;
        try {
            // An InvalidPrimitive leaves ref null, which ends the action at the null check below.
            ref = ObjectReference.CREATOR.withJavaScriptValue(object);
        }catch (Creator.InvalidPrimitive invalidPrimitive){
            invalidPrimitive.printStackTrace();
        }

        BasePropertySet propertySet = ref != null ? ref.get() : null;
        if (propertySet == null) {
            return null;
        }
        AnyProperty probableProp = propertySet.getProperty(member);
        // SettableDynamicProperty is tested first, so a property that is also a WritableProperty
        // takes the setFromJavaScript path rather than receiving the raw JavaScript value.
        if(probableProp instanceof SettableDynamicProperty) {
            try {
                ((SettableDynamicProperty)probableProp).setFromJavaScript(newValue);
            } catch (Creator.InvalidPrimitive e) {
                logError(object, member, newValue, e);
            }
        } else if (probableProp instanceof WritableProperty) {
            try {
                ((WritableProperty)probableProp).setValue(newValue);
            } catch (Exception e) {
                // Any exception from setValue is caught and logged, whereas the dynamic path
                // catches only InvalidPrimitive.
                logError(object, member, newValue, e);
            }
        } else {
            // A null result from getProperty also fails both instanceof tests and lands here, so
            // nothing is written.
            Log.w(TAG, "trying to set a property not of type Variable");
        }

        return null;
    }
}
