package cynelia.com.occasio.ui.exceptions;

/**
 * Errors in the presentation part (objects, templates, interfaces) of Occasio.json.
 */
public class PresentationError extends Exception
{
    public PresentationError(String message)
    {
        super(message);
    }

    public static class InvalidJSON extends PresentationError
    {
        public InvalidJSON(String message)
        {
            super(message);
        }
    }
}
