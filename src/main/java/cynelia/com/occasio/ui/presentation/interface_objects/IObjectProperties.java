package cynelia.com.occasio.ui.presentation.interface_objects;

import android.util.SparseArray;

import cynelia.com.occasio.actions.ActionConstructor;
import cynelia.com.occasio.io.property.Property;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.data.individual.Bool;
import cynelia.com.occasio.storyboard.EventContext;
import cynelia.com.occasio.storyboard.StoryboardInterface;
import cynelia.com.occasio.ui.presentation.ObjectReference;
import cynelia.com.occasio.ui.presentation.ViewContext;
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition;
import cynelia.com.occasio.variables_scope.VariableScope;

import java.util.List;

import properties.BasePropertySet;

/**
 * The properties of one interface object, resolved from its definition in a variable scope. init
 * builds the object under a parent.
 */
public abstract class IObjectProperties<O> extends BasePropertySet {
    private final ViewObjectDefinition definition;
    private final VariableScope variableScope;
    private final ViewContext viewContext;
    private final Property<Bool> mVisible;
    private int templateParentId = -1;

    public IObjectProperties(ViewObjectDefinition definition, VariableScope variableScope, ViewContext viewContext) {
        this.definition = definition;
        this.variableScope = variableScope;
        this.viewContext = viewContext;
        mVisible = new Property<>(Bool.CREATOR, definition.getProperties(), "visible", variableScope);
        register(mVisible);
        // Scripts reach the object under its id from now on.
        new ObjectReference(this);
    }

    /**
     * replaces is the properties of the object this one stands in for, or null.
     */
    public abstract O init(Parent parent, IObjectProperties<?> replaces);

    public ViewObjectDefinition getDefinition() {
        return definition;
    }

    public int getId() {
        return definition.getId();
    }

    public Property<Bool> getVisible() {
        return mVisible;
    }

    public VariableScope getVariableScope() {
        return variableScope;
    }

    public ViewContext getViewContext() {
        return viewContext;
    }

    public void setVariable(String name, Type.Any value) {
        variableScope.setVariableValueForName(name, value);
    }

    /**
     * -1 when the object was not built from a template.
     */
    public int getTemplateParentId() {
        return templateParentId;
    }

    public void setTemplateParentId(int templateParentId) {
        this.templateParentId = templateParentId;
    }

    /**
     * Runs the actions that the screen gives this object for the event, in order, on the object
     * and in this object's scope; those that should not execute there are skipped. An object built
     * from a template runs those that the storyboard gives its template parent under the
     * template_event of its own id in the template.
     */
    public void performAction(IObject object, String event) {
        performAction(object, event, variableScope);
    }

    /** Runs the event's actions as performAction(object, event) does, in the given scope. */
    protected void performAction(IObject object, String event, VariableScope scope) {
        List<ActionConstructor> actions = viewContext.getActions(getId(), event);
        if (templateParentId != -1) {
            StoryboardInterface storyboardInterface = object.getStoryboardInterface();
            SparseArray<List<ActionConstructor>> templateEvents = storyboardInterface == null ? null : storyboardInterface.getTemplateEvents(templateParentId);
            actions = templateEvents == null ? null : templateEvents.get(getId());
        }
        if (actions == null) return;
        EventContext context = new EventContext(object, scope);
        for (ActionConstructor action : actions) {
            if (action != null && action.shouldExecute(scope)) {
                action.execute(context, false);
            }
        }
    }
}
