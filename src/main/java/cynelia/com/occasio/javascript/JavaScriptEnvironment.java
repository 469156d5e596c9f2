package cynelia.com.occasio.javascript;

import cynelia.com.occasio.BaseOccasioApplication;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.logging.Logger;
import cynelia.com.occasio.javascript.action_bridges.ConfigurationAction;
import cynelia.com.occasio.javascript.action_bridges.FacebookLogin;
import cynelia.com.occasio.javascript.action_bridges.HTTPRequestAction;
import cynelia.com.occasio.javascript.action_bridges.Localized;
import cynelia.com.occasio.javascript.action_bridges.LocationAction;
import cynelia.com.occasio.javascript.action_bridges.MapInfo;
import cynelia.com.occasio.javascript.action_bridges.MapZoom;
import cynelia.com.occasio.javascript.action_bridges.MemberLookup;
import cynelia.com.occasio.javascript.action_bridges.ModalPopBridge;
import cynelia.com.occasio.javascript.action_bridges.NotificationBridgeAction;
import cynelia.com.occasio.javascript.action_bridges.ObjectVariableSet;
import cynelia.com.occasio.javascript.action_bridges.Permission;
import cynelia.com.occasio.javascript.action_bridges.ReviewRequest;
import cynelia.com.occasio.javascript.action_bridges.UserDataCollectionAction;
import cynelia.com.occasio.storyboard.EventContext;
import cynelia.com.occasio.update_notifications.DefaultUpdatables;

import java.util.HashMap;
import java.util.Map;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

import zappar.ZapparBridge;

/**
 * The one script environment of the app: a Rhino scope holding the application's Occasio.js,
 * with the native bridges reachable from script by their TYPE.
 */
public class JavaScriptEnvironment {

    private static JavaScriptEnvironment instance;

    /** The native bridges by TYPE. */
    private final Map<String, JavaScriptBridge> bridges = new HashMap<>();
    private ScriptableObject scope;
    private EventContext eventContext;

    public static synchronized JavaScriptEnvironment getInstance() {
        if (instance == null) {
            instance = new JavaScriptEnvironment();
        }
        return instance;
    }

    private JavaScriptEnvironment() {
        bridges.put(ConfigurationAction.TYPE, new ConfigurationAction());
        bridges.put(FacebookLogin.TYPE, new FacebookLogin());
        bridges.put(HTTPRequestAction.TYPE, new HTTPRequestAction());
        bridges.put(Localized.TYPE, new Localized());
        bridges.put(LocationAction.TYPE, new LocationAction());
        bridges.put(MapInfo.TYPE, new MapInfo());
        bridges.put(MapZoom.TYPE, new MapZoom());
        bridges.put(MemberLookup.TYPE, new MemberLookup());
        bridges.put(ModalPopBridge.TYPE, new ModalPopBridge());
        bridges.put(NotificationBridgeAction.TYPE, new NotificationBridgeAction());
        bridges.put(ObjectVariableSet.TYPE, new ObjectVariableSet());
        bridges.put(Permission.TYPE, new Permission());
        bridges.put(ReviewRequest.TYPE, new ReviewRequest());
        bridges.put(UserDataCollectionAction.TYPE, new UserDataCollectionAction());
    }

    /**
     * The Rhino context of the calling thread, entered on first use; scripts run interpreted.
     */
    public Context getJSContext() {
        Context context = Context.getCurrentContext();
        if (context == null) {
            context = Context.enter();
            context.setOptimizationLevel(-1);
            context.setLanguageVersion(Context.VERSION_ES6);
        }
        return context;
    }

    public synchronized Scriptable getScope() {
        if (scope == null) {
            scope = getJSContext().initStandardObjects();
            ScriptableObject.putProperty(scope, "performNativeAction", new BridgeFunction());
        }
        return scope;
    }

    /**
     * Loads the application's internal Occasio.js into the scope and registers the Zappar bridge
     * that the application hands out.
     */
    public void loadOccasioJS() {
        BaseOccasioApplication application = BaseOccasioApplication.getInstance();
        bridges.put(ZapparBridge.TYPE, application.getZapparInstance());
        getJSContext().evaluateString(getScope(), application.getInternalOccasioJs(), "Occasio.js", 1, null);
    }

    /**
     * The context of the event whose script is running, which bridges hand on to their callbacks.
     */
    public EventContext getEventContext() {
        return eventContext;
    }

    public Object run(String event, EventContext context) {
        return run(event, context, new Object[0]);
    }

    /**
     * Runs the app's script handler for event, the global function of that name, with args as its
     * arguments and the event's variables as "this". Returns what the handler returns, or null when
     * no function handles the event or the script fails.
     */
    public Object run(String event, EventContext context, Object[] args) {
        Object handler = ScriptableObject.getProperty(getScope(), event);
        if (!(handler instanceof Function)) {
            return null;
        }
        Scriptable variables = getJSContext().newObject(getScope());
        for (Map.Entry<String, Type.Any<?>> variable : context.getScope().getAllVariables(DefaultUpdatables.INSTANCE).entrySet()) {
            JavaScriptValue value = variable.getValue() == null ? null : variable.getValue().createJavaScriptValue();
            ScriptableObject.putProperty(variables, variable.getKey(), value == null ? null : value.asJavaScriptValue());
        }
        return call(context, (Function) handler, variables, args);
    }

    /**
     * Calls a script function back in the given event context.
     */
    public JavaScriptValue call(EventContext context, JavaScriptFunction function, JavaScriptValue... arguments) {
        Object[] args = new Object[arguments.length];
        for (int i = 0; i < arguments.length; i++) {
            args[i] = arguments[i].asJavaScriptValue();
        }
        return JavaScriptValueFactory.create(call(context, function.getFunction(), getScope(), args));
    }

    private Object call(EventContext context, Function function, Scriptable thisObject, Object[] args) {
        EventContext outer = eventContext;
        eventContext = context;
        try {
            Object result = function.call(getJSContext(), getScope(), thisObject, args);
            // Settles the promises the call made, so their reactions run before the caller goes on.
            getJSContext().processMicrotasks();
            return result;
        } catch (RhinoException e) {
            Logger.logException(e);
            return null;
        } finally {
            eventContext = outer;
        }
    }

    /**
     * Creates an object of the script class className (defined by Occasio.js), constructed with
     * the members as its one argument.
     */
    public JavaScriptValue createValue(String className, Map<String, JavaScriptValue> members) {
        Object argument = JavaScriptValueFactory.create(members).asJavaScriptValue();
        return JavaScriptValueFactory.create(getJSContext().newObject(getScope(), className, new Object[]{argument}));
    }

    /**
     * performNativeAction(type, properties): runs the bridge registered under type and returns its
     * result in script form; an exception of the bridge is thrown to the script as a script error.
     */
    private class BridgeFunction extends BaseFunction {
        @Override
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            String type = args.length > 0 ? Context.toString(args[0]) : null;
            JavaScriptBridge bridge = bridges.get(type);
            if (bridge == null) {
                throw Context.reportRuntimeError("No native bridge for type " + type);
            }
            JavaScriptValue result;
            try {
                result = bridge.performAction(
                        JavaScriptValueFactory.create(args.length > 1 ? args[1] : Undefined.instance));
            } catch (Exception e) {
                // A bridge's exception becomes a script error, which the script may catch.
                throw Context.throwAsScriptRuntimeEx(e);
            }
            return result == null ? null : result.asJavaScriptValue();
        }
    }
}
