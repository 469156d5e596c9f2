/*
 * Reports on the device's active network through the ConnectivityManager of the application
 * context: either a label for its kind or whether it is connected.
 */
package cynelia.com.occasio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.metadata.AppMetadata;
import cynelia.com.occasio.logging.Logger;

public class NetworkUtils
{
    public static String getConnectionType()
    {
        // Stays "unavailable" when there is no manager, no active network, a network not connected
        // or connecting, or a kind other than Wi-Fi or mobile, such as ethernet.
        String type = "unavailable";

        final ConnectivityManager connectivityManager = (ConnectivityManager)AppMetadata.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if(connectivityManager != null)
        {
            final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            if(activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting())
            {
                if(activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                {
                    type = "wi-fi";
                }
                else if(activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                {
                    type = "cellular";
                }
            }
        }

        return type;
    }

    public static boolean isConnectedToInternet() {
        final ConnectivityManager connectivityManager = (ConnectivityManager)AppMetadata.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if(connectivityManager != null)
        {
            final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            // Stricter than getConnectionType: a network that is still connecting counts as not
            // connected here.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
        else
        {
            // Only this case is logged; having no active network returns false silently.
            Logger.logError("ConnectivityManager is null, Unable to determine if internet connection is available");
        }

        return false;
    }
}
