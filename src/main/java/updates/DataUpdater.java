package updates;

import cynelia.com.occasio.BaseOccasioApplication;
import cynelia.com.occasio.api.retrofit.ErrorResponse;
import cynelia.com.occasio.api.retrofit.ThreadedRetrofitCallback;
import cynelia.com.occasio.api.retrofit.requests.APIInstallation;
import cynelia.com.occasio.api.retrofit.requests.APIRequestUtils;
import cynelia.com.occasio.api.retrofit.requests.DataBundleResult;
import cynelia.com.occasio.io.types.data.individual.TStamp;
import cynelia.com.occasio.scream.schema.LiveDataUpdate;
import cynelia.com.occasio.utils.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * The app's live-data updater. While the style's update_live_data is on, each listener added (as
 * each activity does when it starts) fetches the live data from the API, unless a fetch is under
 * way. {@link LiveDataUpdate} shows the fetch as loading until it lands and then takes the time it
 * landed; the listeners are told of success or failure on the main thread.
 */
public class DataUpdater {
    public interface UpdateListener {
        void onUpdateFailure(DataBundleResult.Unsuccessful result);

        void onUpdateSuccess();
    }

    private static final DataUpdater INSTANCE = new DataUpdater();

    private final Set<UpdateListener> listeners = Collections.newSetFromMap(new WeakHashMap<>());
    private boolean fetching;
    private boolean fetched;
    private DataBundleResult.Unsuccessful lastFailure;

    public static DataUpdater getInstance() {
        return INSTANCE;
    }

    /**
     * A listener is held weakly and kept once however often it is added. With notifyNow it is told
     * the outcome of the last fetch at once, if one has landed.
     */
    public synchronized void addListener(UpdateListener listener, boolean notifyNow) {
        listeners.add(listener);
        if (notifyNow && fetched) {
            tell(listener, lastFailure);
        }
        update();
    }

    private void update() {
        if (fetching || !BaseOccasioApplication.getGlobalProperties().isLiveDataUpdateEnabled()) return;
        fetching = true;
        LiveDataUpdate.getInstance().startLoading();
        APIInstallation.getInstance().getInstallationToken(new APIInstallation.Listener() {
            @Override
            public void onInitiationFailure(Throwable t) {
                finish(failure(t));
            }

            @Override
            public void onInitiationSuccess(final APIInstallation.Installation installation, final APIInstallation.Listener listener) {
                installation.getOccasioInstalledAPI().fetchLiveData().enqueue(new ThreadedRetrofitCallback<ResponseBody, Void, ErrorResponse>() {
                    @Override
                    public Void onAsyncResponseSuccessful(ResponseBody body) {
                        return null;
                    }

                    @Override
                    public ErrorResponse onAsyncResponseUnsuccessful(int code, ResponseBody errorBody) {
                        return new ErrorResponse(code, errorBody);
                    }

                    @Override
                    public void onThreadedResponseSuccessful(Void result) {
                        finish(null);
                    }

                    @Override
                    public void onThreadedResponseUnsuccessful(ErrorResponse error) {
                        // An installation the API no longer knows is made anew and the fetch sent again.
                        if (APIRequestUtils.handleServerError(error, installation, listener)) return;
                        finish(new DataBundleResult.Unsuccessful(new IOException("Live data refused with status "
                                + error.getCode() + ", flags " + error.getFlags()), true));
                    }

                    @Override
                    public void onThreadedFailure(Call<ResponseBody> call, Throwable t) {
                        finish(failure(t));
                    }
                });
            }
        });
    }

    /**
     * A failure while offline is expected, so it is not to be reported.
     */
    private static DataBundleResult.Unsuccessful failure(Throwable t) {
        return new DataBundleResult.Unsuccessful(t, NetworkUtils.isConnectedToInternet());
    }

    private synchronized void finish(DataBundleResult.Unsuccessful failure) {
        fetching = false;
        fetched = true;
        lastFailure = failure;
        LiveDataUpdate.getInstance().finishLoading(failure == null ? new TStamp(System.currentTimeMillis()) : null);
        for (UpdateListener listener : new ArrayList<>(listeners)) {
            tell(listener, failure);
        }
    }

    private static void tell(UpdateListener listener, DataBundleResult.Unsuccessful failure) {
        if (failure == null) {
            listener.onUpdateSuccess();
        } else {
            listener.onUpdateFailure(failure);
        }
    }
}
