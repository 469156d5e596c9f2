package cynelia.com.occasio.api.retrofit.requests;

import cynelia.com.occasio.api.retrofit.ErrorResponse;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public final class APIRequestUtils
{
    /**
     * The status the API answers when it doesn't know the installation token.
     */
    static final int UNKNOWN_INSTALLATION = 401;

    private static final List<String> HTTP_METHODS = Arrays.asList("GET", "POST", "PUT", "PATCH", "DELETE", "HEAD");

    private APIRequestUtils()
    {
    }

    /**
     * A form body of the entries, each value as its string form; null values are left out.
     */
    public static RequestBody createFormDataRequestBody(Map<String, Object> fields)
    {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, Object> field : fields.entrySet())
        {
            if (field.getValue() != null)
            {
                builder.add(field.getKey(), String.valueOf(field.getValue()));
            }
        }
        return builder.build();
    }

    /**
     * Handles the one error a caller can't: an installation token the API no longer knows. The
     * token is dropped and a new installation handed to the listener, which sends its request
     * again. Returns true when handled; any other error, or no listener, is left to the caller.
     */
    public static boolean handleServerError(ErrorResponse error, APIInstallation.Installation installation, APIInstallation.Listener listener)
    {
        if (error == null || error.getCode() != UNKNOWN_INSTALLATION)
        {
            return false;
        }
        APIInstallation.getInstance().invalidate(installation);
        if (listener == null)
        {
            return false;
        }
        APIInstallation.getInstance().getInstallationToken(listener);
        return true;
    }

    /**
     * The HTTP method for a name in any case, e.g. "post" gives "POST"; null or an unknown name
     * gives "GET".
     */
    public static String getHttpMethodType(String method)
    {
        String upper = method == null ? "" : method.trim().toUpperCase(Locale.ROOT);
        return HTTP_METHODS.contains(upper) ? upper : "GET";
    }
}
