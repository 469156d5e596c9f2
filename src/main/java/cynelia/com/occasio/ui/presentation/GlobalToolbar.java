package cynelia.com.occasio.ui.presentation;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.List;

import cynelia.com.occasio.BaseOccasioApplication;
import cynelia.com.occasio.InterfaceStyle;
import cynelia.com.occasio.ui.interface_fragment.FragmentProperties;
import cynelia.com.occasio.ui.interface_fragment.InterfaceFragment;
import cynelia.com.occasio.ui.presentation.menu_controls.InterfaceControl;
import cynelia.com.occasio.ui.presentation.menu_controls.interface_button.InterfaceButton;
import cynelia.com.occasio.update_notifications.IUpdatables;

/**
 * A screen's toolbar; its menu holds the screen's interface controls.
 */
public class GlobalToolbar extends Toolbar {
    public GlobalToolbar(Context context) {
        super(context);
    }

    public GlobalToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the screen's title in the style's navigation bar colours and title font, hides the bar
     * when the screen asks for no navigation bar, and gives a back arrow that pops the screen when
     * it may go back, tinted in the style's accessory colour.
     */
    public void configureToolbar(final InterfaceFragment fragment, IUpdatables updatables) {
        FragmentProperties properties = fragment.getFragmentProperties();
        InterfaceStyle style = BaseOccasioApplication.getGlobalProperties();
        setVisibility(properties.isNavigationBarVisible(updatables) ? VISIBLE : GONE);
        setBackgroundColor(style.getNavigationBarColor());
        setTitleTextColor(style.getNavigationBarTitleColor());
        SpannableString title = new SpannableString(properties.getTitle(updatables) == null ? "" : properties.getTitle(updatables));
        title.setSpan(new InterfaceButton.CustomTypefaceSpan(style.getNavigationBarTitleTypeface()), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(title);
        if (fragment.canNavigateBack(updatables)) {
            setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
            // tinted like the bar's other icons
            DrawableCompat.setTint(getNavigationIcon().mutate(), style.getNavigationBarAccessoryColor());
            setNavigationOnClickListener(view -> fragment.getPushFragment().canGoBack());
        } else {
            setNavigationIcon(null);
        }
    }

    /**
     * Replaces the menu's items with those of the given controls; null leaves the menu empty.
     */
    public void bindInterfaceControls(List<? extends InterfaceControl<?>> controls) {
        getMenu().clear();
        if (controls == null) return;
        for (InterfaceControl<?> control : controls) {
            control.addMenuItem(getMenu(), this);
        }
    }
}
