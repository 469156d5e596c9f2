/*
 * Builds a form of device facts and sends it as a PUT to device/status with the installation's
 * Retrofit client.
 */
package cynelia.com.occasio.api.retrofit.requests;

import android.os.Build;

import cynelia.com.app.BuildConfig;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Tells the API which system, app version, language and time zone the device runs.
 */
public final class APIDevice
{
    private APIDevice()
    {
    }

    public static void sendDeviceStatus()
    {
        // createFormDataRequestBody turns each value to its string form, so app_build 42 becomes
        // "42", and it drops any null value.
        Map<String, Object> fields = new HashMap<>();
        fields.put("platform", "android");
        fields.put("os_version", Build.VERSION.RELEASE);
        fields.put("model", Build.MODEL);
        fields.put("app_version", BuildConfig.VERSION_NAME);
        fields.put("app_build", BuildConfig.VERSION_CODE);
        // A language tag such as "en-US"; the time zone below is an ID such as "Europe/Paris".
        fields.put("locale", Locale.getDefault().toLanguageTag());
        fields.put("time_zone", TimeZone.getDefault().getID());
        // The body is built once here, so every call() made from this request returns the same
        // body object.
        final RequestBody body = APIRequestUtils.createFormDataRequestBody(fields);

        new InstalledRequest("APIDevice")
        {
            @Override
            Call<ResponseBody> call(APIInstallation.Installation installation)
            {
                return installation.getOccasioInstalledAPI().sendDeviceStatus(body);
            }
        }.send();
    }
}
