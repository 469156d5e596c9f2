package tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cynelia.com.occasio.BaseOccasioApplication;
import cynelia.com.occasio.InterfaceStyle;
import cynelia.com.occasio.actions.segue.SegueConnections;
import cynelia.com.occasio.io.types.data.individual.Text;
import cynelia.com.occasio.ui.PushFragment;
import cynelia.com.occasio.update_notifications.DefaultUpdatables;

import relations.Relation;
import screens.ScreenFragment;

/**
 * A tab group: a bar with one tab per relation of its storyboard interface, each tab with its own
 * navigation stack that starts at the related interface.
 */
public class TabGroupFragment extends ScreenFragment
{
    private static final String ARGUMENT_TAB = "TAB_GROUP_ARGUMENT_TAB";
    private static final String STATE_CONTENT_ID = "TAB_GROUP_STATE_CONTENT_ID";

    private int contentId;

    public static TabGroupFragment newInstance(String interfaceUUID, int interfaceId, String objectUUID, SegueConnections connections)
    {
        TabGroupFragment fragment = new TabGroupFragment();
        fragment.setArguments(createBaseArguments(interfaceUUID, interfaceId, objectUUID, connections));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout content = new FrameLayout(inflater.getContext());
        if(savedInstanceState != null) contentId = savedInstanceState.getInt(STATE_CONTENT_ID, contentId);
        if(contentId == 0) contentId = View.generateViewId();
        content.setId(contentId);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        InterfaceStyle style = BaseOccasioApplication.getGlobalProperties();
        RadioGroup bar = new RadioGroup(inflater.getContext());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(style.getTabBarColor());
        Relation[] tabs = getStoryboardInterface().getRelations();
        for(int i = 0; i < tabs.length; i++)
        {
            RadioButton tab = new RadioButton(inflater.getContext());
            Text title = tabs[i].getTitle().getOptionalValue(DefaultUpdatables.INSTANCE);
            tab.setText(title == null ? "" : title.getValue());
            tab.setTextColor(style.getTabTitleColorStateList());
            tab.setTypeface(style.getTabBarTypeface());
            tab.setButtonDrawable(null);
            tab.setId(View.generateViewId());
            final int index = i;
            tab.setOnClickListener(v -> select(content.getId(), index));
            bar.addView(tab, new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if(tabs.length > 0)
        {
            ((RadioButton) bar.getChildAt(0)).setChecked(true);
            select(content.getId(), 0);
        }
        return root;
    }

    private void select(int containerId, int index)
    {
        Relation tab = getStoryboardInterface().getRelations()[index];
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment existing = manager.findFragmentByTag(ARGUMENT_TAB + index);
        for(Fragment child : manager.getFragments())
        {
            if(child instanceof PushFragment && child != existing) transaction.hide(child);
        }
        if(existing == null) transaction.add(containerId, PushFragment.newInstance(ARGUMENT_TAB + index, tab.getInterfaceId(), null), ARGUMENT_TAB + index);
        else transaction.show(existing);
        transaction.commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CONTENT_ID, contentId);
    }

    /** Back goes back in the selected tab's stack. */
    @Override
    public boolean canGoBack()
    {
        for(androidx.fragment.app.Fragment child : getChildFragmentManager().getFragments())
        {
            if(child instanceof PushFragment && child.isVisible()) return ((PushFragment) child).canGoBack();
        }
        return false;
    }
}
