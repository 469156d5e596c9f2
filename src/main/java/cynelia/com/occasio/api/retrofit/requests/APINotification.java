/*
 * Fetches a notification's action through the installation flow and reports the outcome to a
 * Handler, and posts a receipt through an InstalledRequest. The fetch waits for an installation
 * token and sends the request with that installation's client. It reads the body on the response
 * thread and calls the handler on the main thread.
 */
package cynelia.com.occasio.api.retrofit.requests;

import cynelia.com.occasio.api.retrofit.ErrorResponse;
import cynelia.com.occasio.api.retrofit.ThreadedRetrofitCallback;

import java.util.Collections;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * A notification's action content, fetched from the API, and the receipt sent once it is shown.
 */
public final class APINotification
{
    private APINotification()
    {
    }

    /**
     * The handler hears on the main thread. Content is null when the action has none. A failure is
     * retryable when the request didn't complete or the server failed (5xx); not when the API
     * refused it (4xx).
     */
    public static void fetchNotificationAction(final int id, final Handler handler)
    {
        // The listener runs at once when a token is stored; otherwise it runs after the
        // installation request answers.
        APIInstallation.getInstance().getInstallationToken(new APIInstallation.Listener()
        {
            @Override
            public void onInitiationFailure(Throwable t)
            {
                // There is no token, so no request was made, and the fetch can be tried again
                // later.
                handler.onFailure(true);
            }

            @Override
            public void onInitiationSuccess(final APIInstallation.Installation installation, final APIInstallation.Listener listener)
            {
                installation.getOccasioInstalledAPI().fetchNotificationAction(id).enqueue(new ThreadedRetrofitCallback<ResponseBody, String, ErrorResponse>()
                {
                    @Override
                    public String onAsyncResponseSuccessful(ResponseBody body) throws Exception
                    {
                        // isNull is true for a missing key as well as for JSON null, so both give
                        // null content. A body that isn't a JSON object throws and ends in
                        // onThreadedFailure.
                        JSONObject action = new JSONObject(body.string());
                        return action.isNull("content") ? null : action.getString("content");
                    }

                    @Override
                    public ErrorResponse onAsyncResponseUnsuccessful(int code, ResponseBody errorBody)
                    {
                        return new ErrorResponse(code, errorBody);
                    }

                    @Override
                    public void onThreadedResponseSuccessful(String content)
                    {
                        handler.onSuccess(id, content);
                    }

                    @Override
                    public void onThreadedResponseUnsuccessful(ErrorResponse error)
                    {
                        // A 401 drops the token and hands this same listener a new installation,
                        // which sends the fetch again, so the handler hears nothing yet. For any
                        // other status, 503 is retryable and 404 is not.
                        if (!APIRequestUtils.handleServerError(error, installation, listener))
                        {
                            handler.onFailure(error.getCode() >= 500);
                        }
                    }

                    @Override
                    public void onThreadedFailure(Call<ResponseBody> call, Throwable t)
                    {
                        handler.onFailure(true);
                    }
                });
            }
        });
    }

    public static void sendNotificationActionReceipt(final int id)
    {
        new InstalledRequest("APINotification")
        {
            @Override
            Call<ResponseBody> call(APIInstallation.Installation installation)
            {
                // An empty map gives an empty form body.
                return installation.getOccasioInstalledAPI().sendNotificationActionReceipt(id,
                        APIRequestUtils.createFormDataRequestBody(Collections.emptyMap()));
            }
        }.send();
    }

    public interface Handler
    {
        void onSuccess(int id, String content);

        void onFailure(boolean retryable);
    }
}
