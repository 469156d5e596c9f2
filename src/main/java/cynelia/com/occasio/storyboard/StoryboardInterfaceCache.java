/*
 * Holds screens and view interfaces by id for the whole process and serves as Storyboard's lookup
 * fallback. getInstance creates the single instance lazily under a class-level lock; the maps
 * start empty and are only read here.
 */
package cynelia.com.occasio.storyboard;

import android.util.SparseArray;

import screens.Screen;

/**
 * Cache for interface.
 */

public class StoryboardInterfaceCache
{
    private final SparseArray<Screen> screens;
    private final SparseArray<StoryboardInterface.StoryboardViewInterface> interfaces;
    private static StoryboardInterfaceCache instance;

    public StoryboardInterfaceCache()
    {
        screens = new SparseArray<>();
        interfaces = new SparseArray<>();
    }

    public synchronized static StoryboardInterfaceCache getInstance()
    {
        if(null == instance)
        {
            instance = new StoryboardInterfaceCache();
        }
        return instance;
    }

    public Screen getScreen(int id)
    {
        return screens.get(id);
    }

    public StoryboardInterface.StoryboardViewInterface getStoryboardInterface(int id)
    {
        return interfaces.get(id);
    }
}
