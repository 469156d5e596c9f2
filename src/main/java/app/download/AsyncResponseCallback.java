package app.download;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * An OkHttp callback in two halves: onAsyncResponse reads the response on the network thread and
 * returns a result, which onThreadedResponse gets on the main thread. A failed request, or an
 * IOException while reading, goes to onThreadedFailure on the main thread. The response is closed
 * once onAsyncResponse returns.
 */
public abstract class AsyncResponseCallback<T> implements Callback
{
    public abstract T onAsyncResponse(Call call, Response response) throws IOException;

    public abstract void onThreadedResponse(T result);

    public abstract void onThreadedFailure(Call call, IOException e);

    @Override
    public final void onResponse(Call call, Response response)
    {
        try (Response closing = response)
        {
            final T result = onAsyncResponse(call, closing);
            post(() -> onThreadedResponse(result));
        }
        catch (IOException e)
        {
            onFailure(call, e);
        }
    }

    @Override
    public final void onFailure(final Call call, final IOException e)
    {
        post(() -> onThreadedFailure(call, e));
    }

    private static void post(Runnable runnable)
    {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
