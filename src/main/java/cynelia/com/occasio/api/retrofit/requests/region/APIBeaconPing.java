/*
 * Reports beacon entry and exit to the server as form-data requests, each sent only after
 * APIInstallation supplies an installation whose API object builds the call. sendBeaconPingEntry
 * posts the beacon's uuid, major and minor with the formatted entry time. A successful reply is
 * parsed into a RegionResponse: its ping id goes to the caller's onPingEntrySent, and its
 * notifications are fired. sendBeaconPingExit posts a ping id with the strongest signal seen and
 * the exit time, and only logs the reply. In both, unsuccessful responses go to
 * APIRequestUtils.handleServerError along with the installation and its listener.
 */
package cynelia.com.occasio.api.retrofit.requests.region;

import android.text.TextUtils;
import android.util.Log;

import cynelia.com.occasio.BaseOccasioApplication;
import cynelia.com.occasio.api.ApiConfig;
import cynelia.com.occasio.api.retrofit.ErrorResponse;
import cynelia.com.occasio.api.retrofit.ThreadedRetrofitCallback;
import cynelia.com.occasio.api.retrofit.requests.APIInstallation;
import cynelia.com.occasio.api.retrofit.requests.APIRequestUtils;
import cynelia.com.occasio.logging.Logger;
import cynelia.com.occasio.notification.Notification;
import cynelia.com.occasio.region.beacon.manager.Beacon;
import cynelia.com.occasio.utils.IsoDateFormatter;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class APIBeaconPing {
	private static final String TAG = "APIBeaconPing";

	private APIBeaconPing(){

	}

	public static void sendBeaconPingEntry(final Beacon beacon, final Calendar entryCalendar, final onPingEntrySent callback) {
		// Entry pings need the API enabled and beacon pinging switched on in the global
		// properties; if either check fails, nothing is sent and the callback is never invoked.
		if (BaseOccasioApplication.getGlobalProperties().isApiDisabled() || !BaseOccasioApplication.getGlobalProperties().isBeaconPingEnabled()) {
			return;
		}

		APIInstallation.getInstance().getInstallationToken(new APIInstallation.Listener() {
			@Override
			public void onInitiationFailure(Throwable error) {

			}

			@Override
			public void onInitiationSuccess(final APIInstallation.Installation installation, final APIInstallation.Listener listener) {

				// HashMap for request
				HashMap<String, Object> map = new HashMap<>();
				// The uuid is upper-cased before sending, so a beacon reporting "ab12" is sent as
				// "AB12"; major and minor go as they are.
				map.put("uuid", beacon.getUuid().toUpperCase());
				map.put("major", beacon.getMajor());
				map.put("minor", beacon.getMinor());

				RequestBody body = APIRequestUtils.createFormDataRequestBody(map);

				String formattedEntryDate = IsoDateFormatter.getInstance().format(entryCalendar);

				Call<ResponseBody> call = installation.getOccasioInstalledAPI().beaconPingEntry(ApiConfig.getBaseUrl(), formattedEntryDate, body);

				// The generic arguments match the stages below: onAsyncResponseSuccessful turns
				// the raw body into a RegionResponse, error bodies become ErrorResponse, and those
				// objects are what the threaded handlers receive.
				call.enqueue(new ThreadedRetrofitCallback.ResponseCallback<ResponseBody, RegionResponse, ErrorResponse>(5) {

					@Override
					public ErrorResponse onAsyncResponseUnsuccessful(int errorCode, ResponseBody errorResponse) {
						return new ErrorResponse(errorCode, errorResponse);
					}

					@Override
					public void onThreadedFailureAfterRetries(Call<ResponseBody> call, Throwable t) {
						Log.v(TAG, "onFailure: " + t.getLocalizedMessage());
					}

					@Override
					public void onThreadedResponseUnsuccessful(ErrorResponse errorResponse) {
						// The installation and its listener are passed along so the shared error
						// handling works with the installation that made this call.
						APIRequestUtils.handleServerError(errorResponse, installation, listener);
					}

					@Override
					public RegionResponse onAsyncResponseSuccessful(ResponseBody response) throws JSONException, IOException {
						String jsonResponse = response.string();
						// An empty body yields null, which onThreadedResponseSuccessful treats as
						// nothing to do; a non-empty body that is not valid JSON throws
						// JSONException.
						if (!TextUtils.isEmpty(jsonResponse)) return new RegionResponse(new JSONObject(jsonResponse));
						return null;
					}

					@Override
					public void onThreadedResponseSuccessful(RegionResponse response) {
						if (response != null) {
							// The callback may be null; notifications are fired whether or not one
							// was given.
							if (callback != null) {
								callback.pingEntrySuccess(response.getPingId(), beacon);
							}

							// Each notification in the reply is fired in order, leaving one
							// breadcrumb per notification.
							for (Notification notification : response.getNotifications()) {
								notification.fire();
								Logger.leaveBreadcrumb("Beacon notification fired");
							}
						}
					}
				});
			}
		});
	}

	public static void sendBeaconPingExit(final int pingId, final int maxRSSI, final Calendar exitCalendar) {
		// Unlike the entry ping, exit checks only that the API is enabled, not the beacon-ping
		// setting.
		if (BaseOccasioApplication.getGlobalProperties().isApiDisabled()) {
			return;
		}

		Log.v(TAG, "sendBeaconPingExit, maxRSSI: " + maxRSSI);

		APIInstallation.getInstance().getInstallationToken(new APIInstallation.Listener() {
			@Override
			public void onInitiationFailure(Throwable error) {
				Log.v(TAG, "onInitiationFailure");
			}

			@Override
			public void onInitiationSuccess(final APIInstallation.Installation installation, final APIInstallation.Listener listener) {

				// HashMap for request
				HashMap<String, Object> map = new HashMap<>();
				// Only the signal strength goes in the body; the ping id and exit time are passed
				// to the call as separate arguments.
				map.put("max_rssi", maxRSSI);

				String formattedExitDate = IsoDateFormatter.getInstance().format(exitCalendar);

				Call<ResponseBody> call = installation.getOccasioInstalledAPI().beaconPingExit(ApiConfig.getBaseUrl(), formattedExitDate, pingId, APIRequestUtils.createFormDataRequestBody(map));

				call.enqueue(new ThreadedRetrofitCallback.ResponseCallback<ResponseBody, String, ErrorResponse>(5) {

					@Override
					public ErrorResponse onAsyncResponseUnsuccessful(int errorCode, ResponseBody errorResponse) {
						return new ErrorResponse(errorCode, errorResponse);
					}

					@Override
					public void onThreadedFailureAfterRetries(Call<ResponseBody> call, Throwable t) {
						Log.v(TAG, "onFailure: " + t.getLocalizedMessage());
					}

					@Override
					public void onThreadedResponseUnsuccessful(ErrorResponse errorResponse) {
						APIRequestUtils.handleServerError(errorResponse, installation, listener);
					}

					@Override
					public String onAsyncResponseSuccessful(ResponseBody response) throws IOException {
						String jsonResponse = response.string();
						// The reply text is used only for logging; an empty body becomes null and
						// is ignored by onThreadedResponseSuccessful.
						if (!TextUtils.isEmpty(jsonResponse)) return jsonResponse;
						return null;
					}

					@Override
					public void onThreadedResponseSuccessful(String jsonResponse) {
						if (TextUtils.isEmpty(jsonResponse)) return;

						Log.v(TAG, "onResponse isSuccessful, jsonResponse: " + jsonResponse);
					}
				});
			}
		});
	}

	/**
	 * Receives the server's ping id for an entry together with the beacon it was sent for; it is
	 * called only when the reply body was non-empty and parsed.
	 */
	public interface onPingEntrySent {
		public void pingEntrySuccess(int pingId, Beacon beacon);
	}
}
