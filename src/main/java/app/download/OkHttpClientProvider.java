package app.download;

import okhttp3.OkHttpClient;

/**
 * The app's one OkHttpClient, so that every request shares its connection pool and threads.
 */
public final class OkHttpClientProvider
{
    private static OkHttpClient client;

    private OkHttpClientProvider()
    {
    }

    public static synchronized OkHttpClient getClient()
    {
        if (client == null)
        {
            client = new OkHttpClient();
        }
        return client;
    }
}
