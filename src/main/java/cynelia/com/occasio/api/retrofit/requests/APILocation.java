/*
 * Packs one location fix into a form body and posts it to location_reports with the installation's
 * client.
 */
package cynelia.com.occasio.api.retrofit.requests;

import cynelia.com.occasio.utils.IsoDateFormatter;
import cynelia.com.occasio.utils.Location;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Reports where the device was, and when. An unknown accuracy is left out.
 */
public final class APILocation
{
    private APILocation()
    {
    }

    public static void sendLocationReport(Location location)
    {
        Map<String, Object> fields = new HashMap<>();
        // getTime is taken as epoch milliseconds, wrapped in a Date and formatted by
        // IsoDateFormatter for the time field.
        fields.put("time", IsoDateFormatter.getInstance().formatDate(new Date(location.getTime())));
        fields.put("latitude", location.getLatitude());
        fields.put("longitude", location.getLongitude());
        fields.put("accuracy", location.getAccuracy());
        // Latitude and longitude go in as their string forms, so 51.5 becomes "51.5". The body is
        // built once, before the request is set up.
        final RequestBody body = APIRequestUtils.createFormDataRequestBody(fields);

        new InstalledRequest("APILocation")
        {
            @Override
            Call<ResponseBody> call(APIInstallation.Installation installation)
            {
                return installation.getOccasioInstalledAPI().sendLocationReport(body);
            }
        }.send();
    }
}
