package cynelia.com.occasio.ui.presentation;

import android.util.SparseArray;

import java.util.List;
import java.util.Map;
import java.util.function.IntFunction;

import cynelia.com.occasio.actions.ActionConstructor;

/**
 * The presentation that a tree of interface objects is built in: a screen, or one item of a
 * replicated collection. It holds the screen's actions by object id and event.
 */
public class ViewContext {
    private final IntFunction<Map<String, List<ActionConstructor>>> actionsByObject;

    public ViewContext() {
        this((SparseArray<Map<String, List<ActionConstructor>>>) null);
    }

    public ViewContext(SparseArray<Map<String, List<ActionConstructor>>> actionsByObject) {
        this(actionsByObject == null ? id -> null : actionsByObject::get);
    }

    /**
     * actionsByObject gives an object's actions by event from its id, e.g. from the screen's
     * storyboard interface.
     */
    public ViewContext(IntFunction<Map<String, List<ActionConstructor>>> actionsByObject) {
        this.actionsByObject = actionsByObject;
    }

    /**
     * The actions that the object with this id runs on the event; null when it has none.
     */
    public List<ActionConstructor> getActions(int objectId, String event) {
        Map<String, List<ActionConstructor>> actions = actionsByObject.apply(objectId);
        return actions == null ? null : actions.get(event);
    }
}
