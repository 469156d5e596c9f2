package screens;

import androidx.fragment.app.Fragment;

/**
 * A screen that a PushFragment stacks: an interface fragment or a tab group.
 */
public interface ScreenInstance
{
    Fragment getFragment();

    /** Whether the screen went back within itself (a nested stack). */
    boolean canGoBack();

    /** Whether the screen took the back press itself instead of being popped. */
    boolean handleBackPressed();

    /** Told when the screen is popped off its stack. */
    void popStack();
}
