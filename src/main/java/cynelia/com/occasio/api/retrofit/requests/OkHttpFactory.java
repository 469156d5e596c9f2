package cynelia.com.occasio.api.retrofit.requests;

import app.download.OkHttpClientProvider;

import static cynelia.com.occasio.api.AuthorizationKt.authorization;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Request bodies and the client for the backend API, which adds the API key and, once the app is
 * installed, its installation token to each request.
 */
public final class OkHttpFactory
{
    public static final String INSTALLATION_TOKEN_HEADER = "Installation-Token";

    private OkHttpFactory()
    {
    }

    public static MediaType getJsonMediaType()
    {
        return MediaType.get("application/json; charset=utf-8");
    }

    public static RequestBody getBody(String content, MediaType mediaType)
    {
        return RequestBody.create(content, mediaType);
    }

    /**
     * The token is null for the request that makes the installation.
     */
    static OkHttpClient getApiClient(final String installationToken)
    {
        return OkHttpClientProvider.getClient().newBuilder().addInterceptor(chain -> {
            Request.Builder request = chain.request().newBuilder();
            if (chain.request().header("Authorization") == null)
            {
                request.header("Authorization", authorization());
            }
            if (installationToken != null)
            {
                request.header(INSTALLATION_TOKEN_HEADER, installationToken);
            }
            return chain.proceed(request.build());
        }).build();
    }
}
