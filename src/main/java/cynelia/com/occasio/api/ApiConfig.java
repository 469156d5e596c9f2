package cynelia.com.occasio.api;

import android.content.Context;
import android.content.SharedPreferences;

import cynelia.com.app.BuildConfig;
import cynelia.com.occasio.R;

import app.metadata.AppMetadata;

/**
 * Where the backend API is and the key the app presents to it. The base URL is a setting: the
 * string "api_base_url" in the app's preferences when set, else the resource of that name. Its
 * string form is the base URL, so a call can take the config as the start of its path.
 */
public final class ApiConfig
{
    public static final String BASE_URL_PREFERENCE = "api_base_url";

    private final String baseUrl;
    private final String apiKey;

    private ApiConfig(String baseUrl, String apiKey)
    {
        // Retrofit resolves paths against a base that ends in a slash.
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        this.apiKey = apiKey;
    }

    /**
     * Read afresh on each call, so a changed setting applies to the next request.
     */
    public static ApiConfig currentConfig()
    {
        Context context = context();
        String baseUrl = preferences().getString(BASE_URL_PREFERENCE, context.getString(R.string.api_base_url));
        return new ApiConfig(baseUrl, BuildConfig.API_KEY);
    }

    public static String getBaseUrl()
    {
        return currentConfig().baseUrl;
    }

    public String getApiKey()
    {
        return apiKey;
    }

    /**
     * The app's own preferences file, named after the package, which also holds the push token.
     */
    public static SharedPreferences preferences()
    {
        Context context = context();
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * The application context, as the init provider hands it to AppMetadata at start.
     */
    private static Context context()
    {
        return AppMetadata.INSTANCE.getApplicationContext();
    }

    @Override
    public String toString()
    {
        return baseUrl;
    }
}
