package cynelia.com.occasio.storyboard.exceptions;

/**
 * The storyboard part of Occasio.json does not follow the format.
 */
public class StoryboardIncorrectJSON extends Exception
{
    public StoryboardIncorrectJSON(String message)
    {
        super(message);
    }
}
