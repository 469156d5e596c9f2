/*
 * Reads the order, provider and styling keys of a payment control. On init it snapshots them into
 * an OrderInformation and style arguments for a PaymentControlFragment, which it places in a fresh
 * frame. The two user-detail properties start empty and are reached through getters. The two
 * performAction overloads run this object's event actions: one adds extra variables in a new
 * scope, and the other reports to a listener when the final running action is done.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.controls.payment_control;

import android.graphics.Color;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import cynelia.com.occasio.actions.ActionConstructor;
import cynelia.com.occasio.actions.ActionListener;

import cynelia.com.occasio.io.property.Property;
import cynelia.com.occasio.io.property.SettableDynamicProperty;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.any.Struct;
import cynelia.com.occasio.io.types.data.individual.Colour;
import cynelia.com.occasio.io.types.data.individual.Enumeration;
import cynelia.com.occasio.io.types.data.individual.Number;
import cynelia.com.occasio.io.types.data.individual.Text;
import cynelia.com.occasio.io.types.data.individual.font.Font;
import cynelia.com.occasio.payments.data.order.OrderInformation;
import cynelia.com.occasio.scream.schema.collections.StaticDefinedCollection;
import cynelia.com.occasio.storyboard.EventContext;
import cynelia.com.occasio.ui.presentation.ViewContext;
import cynelia.com.occasio.ui.presentation.interface_objects.IObject;
import cynelia.com.occasio.ui.presentation.interface_objects.IObjectProperties;
import cynelia.com.occasio.ui.presentation.interface_objects.Parent;
import cynelia.com.occasio.ui.presentation.interface_objects.views.IOccasioCompatibleProperties;
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.FrameLayout;
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition;
import cynelia.com.occasio.update_notifications.DefaultUpdatables;
import cynelia.com.occasio.variables_scope.VariableScope;

/**
 * The payment control: "order" (the items, each with SKU, UnitPrice, Quantity and Children),
 * "payment_providers" (the providers' names), "product_collection_id", "order_id", "button_style"
 * (dark or light), "button_background_style", "color" and "font". The shopper's details, asked for
 * with pending_user_details, are set on UserEmailAddress and UserFullName.
 */
@SuppressWarnings("unchecked")
public class PaymentControlProperties extends IOccasioCompatibleProperties<FrameLayout<PaymentControlProperties>> {
    /**
     * Each Property below reads one definition key, resolved in the object's scope. In this class
     * they are read only by init, through value().
     */
    private final Property<StaticDefinedCollection<Struct>> order;
    private final Property<StaticDefinedCollection<Enumeration>> paymentProviders;
    private final Property<Number> productCollectionId;
    private final Property<Text> orderId;
    private final Property<Text> buttonStyle;
    private final Property<Text> buttonBackgroundStyle;
    private final Property<Colour> color;
    private final Property<Font> font;
    /**
     * Both start as null and are registered along with the definition keys. The getters below are
     * the only public way to reach them.
     */
    private final SettableDynamicProperty<Text> userEmailAddress = new SettableDynamicProperty<>("UserEmailAddress", Text.CREATOR, null);
    private final SettableDynamicProperty<Text> userFullName = new SettableDynamicProperty<>("UserFullName", Text.CREATOR, null);

    public PaymentControlProperties(ViewObjectDefinition definition, VariableScope scope, ViewContext context) {
        super(definition, scope, context);
        order = new Property<>(StaticDefinedCollection.constructor(), definition.getProperties(), "order", scope);
        paymentProviders = new Property<>(StaticDefinedCollection.constructor(), definition.getProperties(), "payment_providers", scope);
        productCollectionId = new Property<>(Number.CREATOR, definition.getProperties(), "product_collection_id", scope);
        orderId = new Property<>(Text.CREATOR, definition.getProperties(), "order_id", scope);
        buttonStyle = new Property<>(Text.CREATOR, definition.getProperties(), "button_style", scope);
        buttonBackgroundStyle = new Property<>(Text.CREATOR, definition.getProperties(), "button_background_style", scope);
        color = new Property<>(Colour.CREATOR, definition.getProperties(), "color", scope);
        font = new Property<>(Font.CREATOR, definition.getProperties(), "font", scope);
        register(order, paymentProviders, productCollectionId, orderId, buttonStyle, buttonBackgroundStyle, color, font, userEmailAddress, userFullName);
    }

    public SettableDynamicProperty<Text> getUserEmailAddress() {
        return userEmailAddress;
    }

    public SettableDynamicProperty<Text> getUserFullName() {
        return userFullName;
    }

    /**
     * The control is a frame that holds the payment control fragment, for the order as the
     * properties give it now.
     */
    @Override
    public FrameLayout<PaymentControlProperties> init(Parent parent, IObjectProperties<?> replaces) {
        FrameLayout<PaymentControlProperties> container = new FrameLayout<>(parent, this);
        // A generated id gives the fragment transaction a container to add into.
        container.setId(View.generateViewId());
        StaticDefinedCollection<Enumeration> providers = value(paymentProviders);
        Number collectionId = value(productCollectionId);
        Text id = value(orderId);
        // Fallbacks apply here: no providers becomes an empty list, and an absent collection id or
        // order id is passed on as null. The order goes through as read.
        OrderInformation information = new OrderInformation(value(order),
                providers != null ? providers.getValues() : Collections.emptyList(),
                collectionId != null ? collectionId.intValue() : null, id != null ? id.getValue() : null);
        Text style = value(buttonStyle);
        Text backgroundStyle = value(buttonBackgroundStyle);
        Colour colour = value(color);
        // When a value is missing, the button style falls back to "light", the background style to
        // an empty string and the colour to black. The font is passed as read, with no fallback.
        PaymentControlFragment fragment = PaymentControlFragment.newInstance(information, style != null ? style.getValue() : "light",
                backgroundStyle != null ? backgroundStyle.getValue() : "", colour != null ? colour.getColor() : Color.BLACK, value(font));
        ((FragmentActivity) parent.getContext()).getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
        return container;
    }

    /**
     * The event's actions run with the params as variables of the event's own scope, inside this
     * object's, e.g. the Flags of a payment_failure; they are gone once the event is over.
     */
    public void performAction(IObject object, String event, Map<String, Type.Any> params) {
        // The cast to a raw Map changes only the static type, so the Type.Any map fits the
        // VariableScope constructor.
        performAction(object, event, new VariableScope(getVariableScope(), (Map) params));
    }

    /**
     * The event's actions run, and the listener is told when the last of them that runs has been
     * performed, or at once when none runs.
     */
    public void performAction(IObject object, String event, ActionListener listener) {
        // A null action list is treated as empty, so the listener is then told at once.
        List<ActionConstructor> actions = getViewContext().getActions(getId(), event);
        if (actions == null) actions = Collections.emptyList();
        EventContext context = new EventContext(object, getVariableScope());
        // Scanning back from the end finds the last action that is non-null and passes
        // shouldExecute. For example, with [A, B, C], where C is null and B fails its check, last
        // ends at 0 and only A gets the listener; if all three are skipped, last is -1.
        int last = actions.size() - 1;
        while (last >= 0 && (actions.get(last) == null || !actions.get(last).shouldExecute(getVariableScope()))) last--;
        // In this case the listener gets a null second argument. With the same checks, the loop
        // below then runs no action.
        if (last < 0) listener.onActionPerformed(object, null);
        for (int i = 0; i < actions.size(); i++) {
            ActionConstructor action = actions.get(i);
            if (action == null || !action.shouldExecute(getVariableScope())) continue;
            // Only the action at last reports to the listener. The earlier ones run through
            // execute with no callback, so their completion is not tracked here.
            if (i == last) {
                action.executeWithListener(context, false, listener);
            } else {
                action.execute(context, false);
            }
        }
    }

    /**
     * Reads the property's current optional value with DefaultUpdatables.INSTANCE; callers treat a
     * null result as absent.
     */
    private static <T> T value(Property<T> property) {
        return property.getOptionalValue(DefaultUpdatables.INSTANCE);
    }
}
