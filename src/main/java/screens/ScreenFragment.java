package screens;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cynelia.com.occasio.BaseOccasioApplication;
import cynelia.com.occasio.actions.segue.SegueConnections;
import cynelia.com.occasio.storyboard.StoryboardInterface;
import cynelia.com.occasio.ui.PushFragment;
import cynelia.com.occasio.ui.presentation.ViewContext;
import cynelia.com.occasio.variables_scope.VariableScope;

/**
 * Base of the screens a PushFragment stacks. Its arguments name the storyboard interface it shows;
 * it keeps one variable scope and one presentation context for its life.
 */
public abstract class ScreenFragment extends Fragment implements ScreenInstance
{
    private static final String ARGUMENT_URL = "SCREEN_FRAGMENT_ARGUMENT_URL";
    private static final String ARGUMENT_DATA_ID = "SCREEN_FRAGMENT_ARGUMENT_DATA_ID";
    private static final String ARGUMENT_DATA_URL = "SCREEN_FRAGMENT_ARGUMENT_DATA_URL";
    private static final String ARGUMENT_CONNECTIONS = "SCREEN_FRAGMENT_ARGUMENT_CONNECTIONS";

    private final VariableScope variableScope = new VariableScope();
    private final ViewContext presentationContext = new ViewContext(id -> getStoryboardInterface().getActionsForObject(id));

    /**
     * @param url        the screen's unique id
     * @param dataID     the storyboard interface id
     * @param dataURL    the name it was opened under, may be null
     */
    public static Bundle createBaseArguments(String url, int dataID, String dataURL, SegueConnections segueConnections)
    {
        Bundle arguments = new Bundle();
        arguments.putString(ARGUMENT_URL, url);
        arguments.putInt(ARGUMENT_DATA_ID, dataID);
        arguments.putString(ARGUMENT_DATA_URL, dataURL);
        arguments.putParcelable(ARGUMENT_CONNECTIONS, segueConnections);
        return arguments;
    }

    @Override
    public Fragment getFragment()
    {
        return this;
    }

    public StoryboardInterface getStoryboardInterface()
    {
        return BaseOccasioApplication.getStoryboard().getStoryboardInterface(requireArguments().getInt(ARGUMENT_DATA_ID));
    }

    public VariableScope getVariableScope()
    {
        return variableScope;
    }

    public ViewContext getPresentationContext()
    {
        return presentationContext;
    }

    public PushFragment getPushFragment()
    {
        return getParentFragment() instanceof PushFragment ? (PushFragment) getParentFragment() : null;
    }

    @Override
    public boolean canGoBack()
    {
        return false;
    }

    public boolean isBackAllowed()
    {
        return true;
    }

    @Override
    public boolean handleBackPressed()
    {
        return false;
    }

    @Override
    public void popStack()
    {
    }
}
