package cynelia.com.occasio.api.retrofit.requests;

import cynelia.com.occasio.api.retrofit.ErrorResponse;
import cynelia.com.occasio.api.retrofit.ThreadedRetrofitCallback;
import cynelia.com.occasio.logging.Logger;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * A report that the app sends in the background with its installation token: it is sent again when
 * the connection fails, up to RETRIES times, and after a new token when the API no longer knows the
 * old one. Other failures are only logged.
 */
abstract class InstalledRequest implements APIInstallation.Listener
{
    static final int RETRIES = 3;

    private final String tag;

    InstalledRequest(String tag)
    {
        this.tag = tag;
    }

    abstract Call<ResponseBody> call(APIInstallation.Installation installation);

    /**
     * Called on the main thread once the API has accepted the request.
     */
    void onSent()
    {
    }

    final void send()
    {
        APIInstallation.getInstance().getInstallationToken(this);
    }

    @Override
    public void onInitiationFailure(Throwable t)
    {
        Logger.logErrorWithTag(tag, "No installation: " + t);
    }

    @Override
    public void onInitiationSuccess(final APIInstallation.Installation installation, final APIInstallation.Listener listener)
    {
        call(installation).enqueue(new ThreadedRetrofitCallback.ResponseCallback<ResponseBody, Void, ErrorResponse>(RETRIES)
        {
            @Override
            public Void onAsyncResponseSuccessful(ResponseBody body)
            {
                return null;
            }

            @Override
            public ErrorResponse onAsyncResponseUnsuccessful(int code, ResponseBody errorBody)
            {
                return new ErrorResponse(code, errorBody);
            }

            @Override
            public void onThreadedResponseSuccessful(Void result)
            {
                onSent();
            }

            @Override
            public void onThreadedResponseUnsuccessful(ErrorResponse error)
            {
                if (!APIRequestUtils.handleServerError(error, installation, listener))
                {
                    Logger.logErrorWithTag(tag, "Refused with status " + error.getCode() + ", flags " + error.getFlags());
                }
            }

            @Override
            public void onThreadedFailureAfterRetries(Call<ResponseBody> call, Throwable t)
            {
                Logger.logErrorWithTag(tag, "Not sent: " + t);
            }
        });
    }
}
