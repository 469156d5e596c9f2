/*
 * Turns a JSON style object into typed properties and answers UI and feature questions from them,
 * each with a fallback when the value is unset. StyleProperties binds one Property to each
 * snake_case key with a null default. Every getter checks asObject() for null before casting and
 * reading the value. Tab colours are combined into checked and unchecked ColorStateLists. User
 * data collection is decided by a style flag together with a user choice kept in shared
 * preferences. The background image is loaded asynchronously and cached on the instance after its
 * first success.
 */
package cynelia.com.occasio;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.StateSet;

import cynelia.com.occasio.io.property.Property;
import cynelia.com.occasio.io.types.data.individual.Bool;
import cynelia.com.occasio.io.types.data.individual.Colour;
import cynelia.com.occasio.io.types.data.individual.Region;
import cynelia.com.occasio.io.types.data.individual.Text;
import cynelia.com.occasio.io.types.data.individual.font.Font;
import cynelia.com.occasio.io.types.data.individual.image.ImageDataType;
import cynelia.com.occasio.loaders.Request;
import cynelia.com.occasio.update_notifications.IUpdatables;

import payments.PaymentProviderList;

import org.json.JSONObject;

import properties.BasePropertySet;
import style.BaseStyle;

public class InterfaceStyle extends BaseStyle<InterfaceStyle.StyleProperties> {
    /**
     * Set only in the success callback of loadBackgroundImage and never cleared, so after one
     * successful load every later call gets this drawable without reloading.
     */
    private Drawable cachedBackgroundDrawable;
    /**
     * Shared-preferences key under which the user's own data collection choice is stored.
     */
    private String preferenceKey = "EnableUserDataCollection";

    /**
     * Holds one typed Property per style key, read through getProperties() by every getter of the
     * outer class; all fields are final and set once in the constructor.
     */
    static class StyleProperties extends BasePropertySet {
        private final Property<Colour> controlBarAccessoryColor;
        private final Property<Colour> controlBarColor;
        private final Property<Bool> disableNativeApi;
        private final Property<Bool> disableBeaconPings;
        private final Property<Bool> disableUserDataCollection;
        private final Property<Text> enableBluetoothMessage;
        private final Property<Text> googleAnalyticsToken;
        private final Property<ImageDataType> interfaceBackgroundImage;
        private final Property<Colour> interfaceBackgroundColor;
        private final Property<Region> locationReportingRegions;
        private final Property<cynelia.com.occasio.io.types.data.individual.Number> locationReportingDistanceFilter;
        private final Property<Colour> navigationBarAccessoryColor;
        private final Property<Font> navigationBarAccessoryFont;
        private final Property<Colour> navigationBarColor;
        private final Property<Font> navigationBarTitleFont;
        private final Property<Colour> navigationBarTitleColor;
        private final Property<ImageDataType> notificationIcon;
        private final Property<cynelia.com.occasio.io.types.data.individual.Number> preloadIndicatorDelay;
        private final Property<cynelia.com.occasio.io.types.data.individual.Number> preloadTimeLimit;
        private final Property<PaymentProviderList> paymentProviders;
        private final Property<Colour> tabBarColor;
        private final Property<Font> tabBarFont;
        private final Property<Colour> tabBarSelectedIconColor;
        private final Property<Colour> tabBarSelectedTitleColor;
        private final Property<Colour> tabBarUnselectedIconColor;
        private final Property<Colour> tabBarUnselectedTitleColor;

        private final Property<Bool> updateLiveData;

        /**
         * Each Property gets its type's CREATOR, the source JSON, its key and a null default; the
         * outer getters treat a null asObject() as unset and pick their own fallback.
         */
        public StyleProperties(JSONObject json) {
            this.navigationBarColor = new Property<>(Colour.CREATOR, json, "navigation_bar_color", null);
            this.navigationBarTitleColor = new Property<>(Colour.CREATOR, json, "navigation_bar_title_color", null);
            this.navigationBarTitleFont = new Property<>(Font.CREATOR, json, "navigation_bar_title_font", null);
            this.navigationBarAccessoryColor = new Property<>(Colour.CREATOR, json, "navigation_bar_accessory_color", null);
            this.navigationBarAccessoryFont = new Property<>(Font.CREATOR, json, "navigation_bar_accessory_font", null);
            this.tabBarColor = new Property<>(Colour.CREATOR, json, "tab_bar_color", null);
            this.tabBarSelectedIconColor = new Property<>(Colour.CREATOR, json, "tab_bar_selected_icon_color", null);
            this.tabBarSelectedTitleColor = new Property<>(Colour.CREATOR, json, "tab_bar_selected_title_color", null);
            this.tabBarUnselectedIconColor = new Property<>(Colour.CREATOR, json, "tab_bar_unselected_icon_color", null);
            this.tabBarUnselectedTitleColor = new Property<>(Colour.CREATOR, json, "tab_bar_unselected_title_color", null);
            this.tabBarFont = new Property<>(Font.CREATOR, json, "tab_bar_font", null);
            this.controlBarColor = new Property<>(Colour.CREATOR, json, "control_bar_color", null);
            this.controlBarAccessoryColor = new Property<>(Colour.CREATOR, json, "control_bar_accessory_color", null);
            this.interfaceBackgroundImage = new Property<>(ImageDataType.CREATOR, json, "interface_background_image", null);
            this.googleAnalyticsToken = new Property<>(Text.CREATOR, json, "google_analytics_token", null);
            this.locationReportingRegions = new Property<>(Region.CREATOR, json, "location_reporting_regions", null);
            this.locationReportingDistanceFilter = new Property<>(cynelia.com.occasio.io.types.data.individual.Number.CREATOR, json, "location_reporting_distance_filter", null);
            this.notificationIcon = new Property<>(ImageDataType.CREATOR, json, "notification_icon", null);
            this.updateLiveData = new Property<>(Bool.CREATOR, json, "update_live_data", null);
            this.preloadIndicatorDelay = new Property<>(cynelia.com.occasio.io.types.data.individual.Number.CREATOR, json, "preload_indicator_delay", null);
            this.preloadTimeLimit = new Property<>(cynelia.com.occasio.io.types.data.individual.Number.CREATOR, json, "preload_time_limit", null);
            this.interfaceBackgroundColor = new Property<>(Colour.CREATOR, json, "interface_background_color", null);
            this.disableNativeApi = new Property<>(Bool.CREATOR, json, "disable_native_api", null);
            this.disableBeaconPings = new Property<>(Bool.CREATOR, json, "disable_beacon_pings", null);
            this.enableBluetoothMessage = new Property<>(Text.CREATOR, json, "enable_bluetooth_message", null);
            this.disableUserDataCollection = new Property<>(Bool.CREATOR, json, "disable_user_data_collection", null);
            this.paymentProviders = new Property<>(PaymentProviderList.CREATOR, json, "payment_providers", null);
        }
    }

    // the checked state gets the first colour, every other state the second
    private static ColorStateList createCheckedColorStateList(int checkedColor, int defaultColor) {
        // ColorStateList uses the first state set that matches, and WILD_CARD matches every state,
        // so it must come last or the checked colour would never be chosen.
        int[][] states = new int[][]{new int[]{android.R.attr.state_checked}, StateSet.WILD_CARD};
        return new ColorStateList(states, new int[]{checkedColor, defaultColor});
    }

    private int getTabSelectedIconColor() {
        // An unset colour falls back to -1, which is 0xFFFFFFFF, opaque white. The other colour
        // getters use the same fallback, except the navigation bar title colour.
        return ((StyleProperties) getProperties()).tabBarSelectedIconColor.asObject() == null ? -1 : ((Colour) ((StyleProperties) getProperties()).tabBarSelectedIconColor.asObject()).getColor();
    }

    private int getTabSelectedTitleColor() {
        return ((StyleProperties) getProperties()).tabBarSelectedTitleColor.asObject() == null ? -1 : ((Colour) ((StyleProperties) getProperties()).tabBarSelectedTitleColor.asObject()).getColor();
    }

    private int getTabUnselectedIconColor() {
        return ((StyleProperties) getProperties()).tabBarUnselectedIconColor.asObject() == null ? -1 : ((Colour) ((StyleProperties) getProperties()).tabBarUnselectedIconColor.asObject()).getColor();
    }

    private int getTabUnselectedTitleColor() {
        return ((StyleProperties) getProperties()).tabBarUnselectedTitleColor.asObject() == null ? -1 : ((Colour) ((StyleProperties) getProperties()).tabBarUnselectedTitleColor.asObject()).getColor();
    }

    public boolean getUserDataCollectionEnabled() {
        // Defaults to false when the user has never made a choice.
        return BaseOccasioApplication.getSharedPreferences().getBoolean(this.preferenceKey, false);
    }

    public void setUserDataCollectionEnabled(boolean isUserDataCollectionEnabled) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read straight after sees the new value.
        BaseOccasioApplication.getSharedPreferences().edit().putBoolean(this.preferenceKey, isUserDataCollectionEnabled).apply();
    }

    public boolean isUserDataCollectionAllowed() {
        // Collection is allowed unless the style disables it, and a user opt-in overrides that.
        // Example: flag unset gives true whatever the preference; flag true with preference false
        // gives false; flag true with preference true gives true.
        return !isUserDataCollectionDisabled() || getUserDataCollectionEnabled();
    }

    /**
     * Parses every style key up front, when the style is constructed.
     */
    public InterfaceStyle(JSONObject json) {
        super(new StyleProperties(json));
    }

    public boolean isApiDisabled() {
        // An unset flag means the native API stays enabled.
        return ((StyleProperties) getProperties()).disableNativeApi.asObject() != null ? ((Bool) ((StyleProperties) getProperties()).disableNativeApi.asObject()).getValue() : false;
    }

    // Beacon entry pings are on unless the style turns them off.
    public boolean isBeaconPingEnabled() {
        // Example: flag absent gives true, false gives true, true gives false.
        return ((StyleProperties) getProperties()).disableBeaconPings.asObject() == null || !((Bool) ((StyleProperties) getProperties()).disableBeaconPings.asObject()).getValue();
    }

    public boolean isUserDataCollectionDisabled() {
        // True only when the flag is present and set to true; absent or false both give false.
        return (((StyleProperties) getProperties()).disableUserDataCollection.asObject() == null || !((Bool) ((StyleProperties) getProperties()).disableUserDataCollection.asObject()).getValue()) ? false : true;
    }

    public String getBluetoothPromptMessage() {
        // Null when the style gives no message; callers must handle null.
        return ((StyleProperties) getProperties()).enableBluetoothMessage.asObject() != null ? ((Text) ((StyleProperties) getProperties()).enableBluetoothMessage.asObject()).getValue() : null;
    }

    public int getBackgroundColor() {
        // Also guards the Property reference itself before reading it, then falls back to -1 like
        // the other colour getters.
        return (((StyleProperties) getProperties()).interfaceBackgroundColor == null || ((StyleProperties) getProperties()).interfaceBackgroundColor.asObject() == null) ? -1 : ((Colour) ((StyleProperties) getProperties()).interfaceBackgroundColor.asObject()).getColor();
    }

    /**
     * Reports through the callback in one of three ways. A cached drawable goes to handleSuccess
     * at once. An unset image, or one with no image set for these updatables, calls handleFailure
     * at once. Otherwise the image set loads the drawable and the result is forwarded when it
     * arrives.
     */
    public void loadBackgroundImage(Resources resources, final Request.Callback<Drawable> callback, IUpdatables updatables) {
        if (this.cachedBackgroundDrawable == null) {
            if (!(((StyleProperties) getProperties()).interfaceBackgroundImage == null || ((StyleProperties) getProperties()).interfaceBackgroundImage.asObject() == null)) {
                // A null image set means nothing can be loaded, so control falls through to the
                // failure call below.
                if (((ImageDataType) ((StyleProperties) getProperties()).interfaceBackgroundImage.asObject()).getImageSet(updatables) != null) {
                    ((ImageDataType) ((StyleProperties) getProperties()).interfaceBackgroundImage.asObject()).getImageSet(updatables).loadDrawable(null, resources, new Request.Callback<Drawable>() {
                        @Override
                        public void onSuccess(Drawable drawable) {
                            // The drawable is cached before it is forwarded, so a call made from
                            // inside the caller's callback already sees the cache.
                            InterfaceStyle.this.cachedBackgroundDrawable = drawable;
                            callback.handleSuccess(InterfaceStyle.this.cachedBackgroundDrawable);
                        }

                        @Override
                        public void onFailure() {
                            // Failures are not cached; a later call tries the load again.
                            callback.handleFailure();
                        }

                        @Override
                        protected void onCancelled() {
                            // cancellation is not passed on to the caller
                        }
                    });
                    // Returning here keeps the asynchronous path from also reporting a failure.
                    return;
                }
            }
            callback.handleFailure();
            return;
        }
        // Cache hit: success is reported synchronously, before this method returns.
        callback.handleSuccess(this.cachedBackgroundDrawable);
    }

    public Typeface getNavigationBarAccessoryTypeface() {
        // Falls back to Typeface.DEFAULT when no font is set, as the other typeface getters do.
        return ((StyleProperties) getProperties()).navigationBarAccessoryFont.asObject() == null ? Typeface.DEFAULT : ((Font) ((StyleProperties) getProperties()).navigationBarAccessoryFont.asObject()).resolveTypeface();
    }

    public Typeface getNavigationBarTitleTypeface() {
        return ((StyleProperties) getProperties()).navigationBarTitleFont.asObject() == null ? Typeface.DEFAULT : ((Font) ((StyleProperties) getProperties()).navigationBarTitleFont.asObject()).resolveTypeface();
    }

    public float getLocationAccuracy() {
        // With no distance filter in the style, 15.0 is used.
        return (((StyleProperties) getProperties()).locationReportingDistanceFilter == null || ((StyleProperties) getProperties()).locationReportingDistanceFilter.asObject() == null) ? 15.0f : ((cynelia.com.occasio.io.types.data.individual.Number) ((StyleProperties) getProperties()).locationReportingDistanceFilter.asObject()).floatValue();
    }

    public Region getRegion() {
        if (((StyleProperties) getProperties()).locationReportingRegions == null || ((StyleProperties) getProperties()).locationReportingRegions.asObject() == null) {
            return null;
        }
        return (Region) ((StyleProperties) getProperties()).locationReportingRegions.asObject();
    }

    public PaymentProviderList getPaymentProviders() {
        // No fallback here: an unset property gives null, so callers must check.
        return (PaymentProviderList) ((StyleProperties) getProperties()).paymentProviders.asObject();
    }

    public ColorStateList getTabIconColorStateList() {
        // Selected colour for the checked state and unselected for all others, each defaulting to
        // white when unset.
        return createCheckedColorStateList(getTabSelectedIconColor(), getTabUnselectedIconColor());
    }

    public ColorStateList getTabTitleColorStateList() {
        // Same pairing for tab titles, so icons and titles can differ per state.
        return createCheckedColorStateList(getTabSelectedTitleColor(), getTabUnselectedTitleColor());
    }

    public int getTabBarColor() {
        return ((StyleProperties) getProperties()).tabBarColor.asObject() == null ? -1 : ((Colour) ((StyleProperties) getProperties()).tabBarColor.asObject()).getColor();
    }

    public Typeface getTabBarTypeface() {
        return ((StyleProperties) getProperties()).tabBarFont.asObject() == null ? Typeface.DEFAULT : ((Font) ((StyleProperties) getProperties()).tabBarFont.asObject()).resolveTypeface();
    }

    public int getNavigationBarAccessoryColor() {
        return ((StyleProperties) getProperties()).navigationBarAccessoryColor.asObject() == null ? -1 : ((Colour) ((StyleProperties) getProperties()).navigationBarAccessoryColor.asObject()).getColor();
    }

    public int getNavigationBarColor() {
        return ((StyleProperties) getProperties()).navigationBarColor.asObject() == null ? -1 : ((Colour) ((StyleProperties) getProperties()).navigationBarColor.asObject()).getColor();
    }

    // An unset title colour is black, so the title shows on the default white bar.
    public int getNavigationBarTitleColor() {
        return ((StyleProperties) getProperties()).navigationBarTitleColor.asObject() == null ? Color.BLACK : ((Colour) ((StyleProperties) getProperties()).navigationBarTitleColor.asObject()).getColor();
    }

    public boolean isLiveDataUpdateEnabled() {
        // Live data updates stay off unless the style sets the flag to true.
        if (((StyleProperties) getProperties()).updateLiveData == null || ((StyleProperties) getProperties()).updateLiveData.asObject() == null) {
            return false;
        }
        return ((Bool) ((StyleProperties) getProperties()).updateLiveData.asObject()).getValue();
    }
}
