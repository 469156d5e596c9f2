/*
 * Copies a JSONObject's top-level entries into a HashMap keyed by name, leaving nested objects and
 * arrays as they are.
 */
package cynelia.com.occasio.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class JsonUtils
{
    public static <T> Map<String, T> toMap(JSONObject object)
    {
        if(object != null)
        {
            Iterator<String> keys = object.keys();

            // A null or key-less object gives null rather than an empty map.
            if(keys != null && keys.hasNext())
            {
                Map<String, T> map = new HashMap<>();

                while(keys.hasNext())
                {
                    final String key = keys.next();
                    // Unchecked cast, so a value of another type fails only where the caller uses
                    // it.
                    final T datum = (T)object.opt(key);
                    map.put(key, datum);
                }

                return map;
            }
        }

        return null;
    }
}
