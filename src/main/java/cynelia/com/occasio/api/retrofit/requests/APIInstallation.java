package cynelia.com.occasio.api.retrofit.requests;

import android.content.SharedPreferences;

import cynelia.com.app.BuildConfig;
import cynelia.com.occasio.api.ApiConfig;
import cynelia.com.occasio.api.retrofit.ErrorResponse;
import cynelia.com.occasio.api.retrofit.ThreadedRetrofitCallback;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.update_notifications.UpdateManager;

import android.os.Build;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * The app's installation with the API. The API hands out a token the first time; it is kept in the
 * app's preferences and sent with every later request. Calls made while the token is being fetched
 * all wait for that one request.
 */
public final class APIInstallation
{
    static final String TOKEN_PREFERENCE = "installation_token";

    private static final APIInstallation instance = new APIInstallation();

    private final List<Listener> waiting = new ArrayList<>();

    /**
     * Notified on the main thread when the stored token is set or dropped.
     */
    private final UpdateManager updateManager = new UpdateManager();

    private APIInstallation()
    {
    }

    public static APIInstallation getInstance()
    {
        return instance;
    }

    /**
     * The stored token, or null before the first installation; the updatables are told when it
     * changes.
     */
    public String getExistingInstallationToken(IUpdatables updatables)
    {
        updatables.add(updateManager);
        return ApiConfig.preferences().getString(TOKEN_PREFERENCE, null);
    }

    /**
     * With a stored token the listener is called at once; otherwise on the main thread once the API
     * has answered.
     */
    public void getInstallationToken(Listener listener)
    {
        String token = ApiConfig.preferences().getString(TOKEN_PREFERENCE, null);
        if (token != null)
        {
            listener.onInitiationSuccess(new Installation(token), listener);
            return;
        }
        synchronized (waiting)
        {
            waiting.add(listener);
            if (waiting.size() > 1) return;
        }
        Map<String, Object> fields = new HashMap<>();
        fields.put("platform", "android");
        fields.put("os_version", Build.VERSION.RELEASE);
        fields.put("app_id", BuildConfig.APPLICATION_ID);
        fields.put("app_version", BuildConfig.VERSION_NAME);
        retrofit(ApiConfig.getBaseUrl(), null).create(InstallationAPI.class)
                .createInstallation(APIRequestUtils.createFormDataRequestBody(fields))
                .enqueue(new ThreadedRetrofitCallback<ResponseBody, String, ErrorResponse>()
                {
                    @Override
                    public String onAsyncResponseSuccessful(ResponseBody body) throws Exception
                    {
                        String token = new JSONObject(body.string()).getString("token");
                        ApiConfig.preferences().edit().putString(TOKEN_PREFERENCE, token).commit();
                        return token;
                    }

                    @Override
                    public ErrorResponse onAsyncResponseUnsuccessful(int code, ResponseBody errorBody)
                    {
                        return new ErrorResponse(code, errorBody);
                    }

                    @Override
                    public void onThreadedResponseSuccessful(String token)
                    {
                        updateManager.notifyUpdate();
                        for (Listener waiter : takeWaiting())
                        {
                            waiter.onInitiationSuccess(new Installation(token), waiter);
                        }
                    }

                    @Override
                    public void onThreadedResponseUnsuccessful(ErrorResponse error)
                    {
                        fail(new IOException("Installation refused with status " + error.getCode() + ", flags " + error.getFlags()));
                    }

                    @Override
                    public void onThreadedFailure(Call<ResponseBody> call, Throwable t)
                    {
                        fail(t);
                    }
                });
    }

    /**
     * Drops the stored token if it is this installation's, so the next call fetches a new one.
     */
    void invalidate(Installation installation)
    {
        SharedPreferences preferences = ApiConfig.preferences();
        if (installation != null && installation.token.equals(preferences.getString(TOKEN_PREFERENCE, null)))
        {
            preferences.edit().remove(TOKEN_PREFERENCE).commit();
            updateManager.notifyUpdate();
        }
    }

    private void fail(Throwable t)
    {
        for (Listener waiter : takeWaiting())
        {
            waiter.onInitiationFailure(t);
        }
    }

    private List<Listener> takeWaiting()
    {
        synchronized (waiting)
        {
            List<Listener> taken = new ArrayList<>(waiting);
            waiting.clear();
            return taken;
        }
    }

    private static Retrofit retrofit(String baseUrl, String token)
    {
        // Responses are handled on OkHttp's thread; ThreadedRetrofitCallback moves results to the
        // main thread itself.
        return new Retrofit.Builder().baseUrl(baseUrl).client(OkHttpFactory.getApiClient(token))
                .callbackExecutor(Runnable::run).build();
    }

    public interface Listener
    {
        void onInitiationFailure(Throwable t);

        /**
         * The listener is handed back so that a request that fails on the token can ask again.
         */
        void onInitiationSuccess(Installation installation, Listener listener);
    }

    /**
     * An installation token and the API calls made with it, against the base URL set when it was
     * handed out.
     */
    public static final class Installation
    {
        private final String token;
        private final Retrofit retrofit;

        Installation(String token)
        {
            this.token = token;
            this.retrofit = retrofit(ApiConfig.getBaseUrl(), token);
        }

        public String getToken()
        {
            return token;
        }

        public OccasioInstalledAPI getOccasioInstalledAPI()
        {
            return retrofit.create(OccasioInstalledAPI.class);
        }

        public OccasioInstalledAPIV2 getOccasioInstalledAPIV2()
        {
            return retrofit.create(OccasioInstalledAPIV2.class);
        }
    }

    interface InstallationAPI
    {
        @POST("installations")
        Call<ResponseBody> createInstallation(@Body RequestBody body);
    }

    /**
     * The beacon calls take the base URL as the start of their path, as their callers pass it, and
     * the time of the entry or exit as the Ping-Date header.
     */
    public interface OccasioInstalledAPI
    {
        @PUT("device/status")
        Call<ResponseBody> sendDeviceStatus(@Body RequestBody body);

        @PUT("device/push_token")
        Call<ResponseBody> sendPushToken(@Body RequestBody body);

        @POST("location_reports")
        Call<ResponseBody> sendLocationReport(@Body RequestBody body);

        @GET("live_data")
        Call<ResponseBody> fetchLiveData();

        @GET("notifications/{id}/action")
        Call<ResponseBody> fetchNotificationAction(@Path("id") int notificationId);

        @POST("notifications/{id}/receipt")
        Call<ResponseBody> sendNotificationActionReceipt(@Path("id") int notificationId, @Body RequestBody body);

        @POST("{base}beacon_pings")
        Call<ResponseBody> beaconPingEntry(@Path(value = "base", encoded = true) String baseUrl, @Header("Ping-Date") String enteredAt, @Body RequestBody body);

        @PUT("{base}beacon_pings/{id}")
        Call<ResponseBody> beaconPingExit(@Path(value = "base", encoded = true) String baseUrl, @Header("Ping-Date") String exitedAt, @Path("id") int pingId, @Body RequestBody body);
    }

    /**
     * Payments. Both take the order as JSON and answer with its integration's result.
     */
    public interface OccasioInstalledAPIV2
    {
        @POST("{config}payments/process")
        Call<ResponseBody> processPayment(@Path(value = "config", encoded = true) ApiConfig config, @Body RequestBody order);

        @POST("payments/authorize")
        Call<ResponseBody> authorizePayment(@Header("Authorization") String authorization, @Body RequestBody order);
    }
}
