package cynelia.com.occasio.api.retrofit;

import android.os.Handler;
import android.os.Looper;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A Retrofit callback in two halves: the onAsync methods run on the response thread and turn the
 * body into a result (B is the body, R the result, E the error); the onThreaded methods get that
 * result on the main thread. A result method that throws counts as a failure.
 */
public abstract class ThreadedRetrofitCallback<B, R, E> implements Callback<B>
{
    public abstract R onAsyncResponseSuccessful(B body) throws Exception;

    public abstract E onAsyncResponseUnsuccessful(int code, ResponseBody errorBody) throws Exception;

    public abstract void onThreadedResponseSuccessful(R result);

    public abstract void onThreadedResponseUnsuccessful(E error);

    public abstract void onThreadedFailure(Call<B> call, Throwable t);

    @Override
    public final void onResponse(final Call<B> call, Response<B> response)
    {
        try
        {
            if (response.isSuccessful())
            {
                final R result = onAsyncResponseSuccessful(response.body());
                post(() -> onThreadedResponseSuccessful(result));
            }
            else
            {
                final E error = onAsyncResponseUnsuccessful(response.code(), response.errorBody());
                post(() -> onThreadedResponseUnsuccessful(error));
            }
        }
        catch (Exception e)
        {
            post(() -> onThreadedFailure(call, e));
        }
    }

    /**
     * The request didn't complete: no connection, or it dropped before a response.
     */
    @Override
    public void onFailure(final Call<B> call, final Throwable t)
    {
        post(() -> onThreadedFailure(call, t));
    }

    protected static void post(Runnable runnable)
    {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Sends the request again, up to the given number of times, when it doesn't complete; the
     * failure reaches onThreadedFailureAfterRetries only after the last one.
     */
    public abstract static class ResponseCallback<B, R, E> extends ThreadedRetrofitCallback<B, R, E>
    {
        private int retriesLeft;

        public ResponseCallback(int retries)
        {
            this.retriesLeft = retries;
        }

        public abstract void onThreadedFailureAfterRetries(Call<B> call, Throwable t);

        @Override
        public void onFailure(Call<B> call, Throwable t)
        {
            if (retriesLeft > 0)
            {
                retriesLeft--;
                call.clone().enqueue(this);
                return;
            }
            super.onFailure(call, t);
        }

        @Override
        public final void onThreadedFailure(Call<B> call, Throwable t)
        {
            onThreadedFailureAfterRetries(call, t);
        }
    }
}
