package tabs;

import cynelia.com.occasio.actions.segue.SegueConnections;

import screens.ScreenInstance;

/**
 * Builds the screens of storyboard interfaces of class "tab_group".
 */
public final class ScreenFactory
{
    private ScreenFactory()
    {
    }

    public static ScreenInstance createScreen(String interfaceUUID, int interfaceId, String objectUUID, SegueConnections connections)
    {
        return TabGroupFragment.newInstance(interfaceUUID, interfaceId, objectUUID, connections);
    }
}
