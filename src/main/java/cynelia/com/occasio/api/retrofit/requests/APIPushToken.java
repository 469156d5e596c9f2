package cynelia.com.occasio.api.retrofit.requests;

import android.content.SharedPreferences;

import cynelia.com.occasio.api.ApiConfig;

import java.util.Collections;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Sends the push token that MainActivity stores under SP_GCM_ID, once: SP_SENT_GCM_TOKEN is set when
 * the API has it.
 */
public final class APIPushToken
{
    static final String TOKEN_PREFERENCE = "SP_GCM_ID";
    static final String SENT_PREFERENCE = "SP_SENT_GCM_TOKEN";

    private APIPushToken()
    {
    }

    public static void sendPushToken()
    {
        final SharedPreferences preferences = ApiConfig.preferences();
        final String token = preferences.getString(TOKEN_PREFERENCE, null);
        if (token == null || preferences.getBoolean(SENT_PREFERENCE, false)) return;

        new InstalledRequest("APIPushToken")
        {
            @Override
            Call<ResponseBody> call(APIInstallation.Installation installation)
            {
                return installation.getOccasioInstalledAPI().sendPushToken(
                        APIRequestUtils.createFormDataRequestBody(Collections.singletonMap("token", token)));
            }

            @Override
            void onSent()
            {
                // Only if the token is still the one sent; a newer one waits for its own send.
                if (token.equals(preferences.getString(TOKEN_PREFERENCE, null)))
                {
                    preferences.edit().putBoolean(SENT_PREFERENCE, true).apply();
                }
            }
        }.send();
    }
}
