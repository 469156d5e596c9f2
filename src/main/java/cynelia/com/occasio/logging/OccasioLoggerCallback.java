package cynelia.com.occasio.logging;

import java.util.HashMap;
import java.util.Map;

/**
 * The application's crash and error reporter, handed out by OccasioApplication.getOccasioLogger().
 */
public interface OccasioLoggerCallback
{
    void leaveBreadcrumb(String message, Map<String, Object> metadata);

    void logError(String message);

    void logErrorWithTag(String tag, HashMap<String, String> metadata);
}
