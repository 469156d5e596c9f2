/*
 * Reads one member of a typed object for JavaScript: "object" is cast to the type named by "type"
 * through TypeRegistry, and when the result is a Type.Member its "member" is subscripted and
 * returned as a JavaScript value.
 */
package cynelia.com.occasio.javascript.action_bridges;

import cynelia.com.occasio.io.types.Creator;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.TypeRegistry;
import cynelia.com.occasio.javascript.JavaScriptBridge;
import cynelia.com.occasio.javascript.JavaScriptUtils;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.update_notifications.UpdatablesSet;

public class MemberLookup extends JavaScriptBridge {
    public static final String TYPE = "member_lookup";
    public static final String TAG = "MemberLookup";

    @Override
    public JavaScriptValue performAction(JavaScriptValue actionProperties) {
        JavaScriptValue object = JavaScriptUtils.getJSValue(actionProperties, "object");
        final String typeInString = JavaScriptUtils.getString(actionProperties, "type");
        String member = JavaScriptUtils.getString(actionProperties, "member");
        try {
            Type.Any type = TypeRegistry.castValue(typeInString, object);
            // Types that are not Type.Member, a null subscript result and cast failures all return
            // null.
            if (type instanceof Type.Member) {
                // A fresh UpdatablesSet is passed on every lookup and not kept afterwards.
                Type.Any retval = ((Type.Member)type).subscript(member, new UpdatablesSet());
                if (retval == null) {
                    return null;
                }
                return retval.createJavaScriptValue();
            }
        } catch (Creator.TypeError | Creator.InvalidPrimitive typeError) {
            typeError.printStackTrace();
        }
        return null;
    }
}
