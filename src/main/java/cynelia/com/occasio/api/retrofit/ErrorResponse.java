package cynelia.com.occasio.api.retrofit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An error status from the API and the flags its body names, e.g. {"flags": ["not_found"]}. Made on
 * the response thread, since it reads the body.
 */
public class ErrorResponse
{
    private final int code;
    private final List<String> flags;

    public ErrorResponse(int code, ResponseBody body)
    {
        this.code = code;
        this.flags = readFlags(body);
    }

    public int getCode()
    {
        return code;
    }

    /**
     * Null when the body holds no flags list or can't be read.
     */
    public List<String> getFlags()
    {
        return flags;
    }

    private static List<String> readFlags(ResponseBody body)
    {
        if (body == null) return null;
        try
        {
            JSONArray array = new JSONObject(body.string()).optJSONArray("flags");
            if (array == null) return null;
            List<String> flags = new ArrayList<>();
            for (int i = 0; i < array.length(); i++)
            {
                flags.add(array.getString(i));
            }
            return flags;
        }
        catch (IOException | JSONException e)
        {
            return null;
        }
    }
}
