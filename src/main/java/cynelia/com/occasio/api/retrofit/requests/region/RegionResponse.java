package cynelia.com.occasio.api.retrofit.requests.region;

import cynelia.com.occasio.notification.Notification;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The API's answer to a beacon entry ping: {"ping_id": n, "notifications": [notification, ...]},
 * the notifications in Notification's JSON form, to be fired on entering the beacon's region.
 */
public class RegionResponse
{
    private final int pingId;
    private final List<Notification> notifications = new ArrayList<>();

    public RegionResponse(JSONObject json) throws JSONException
    {
        pingId = json.getInt("ping_id");
        JSONArray array = json.optJSONArray("notifications");
        for (int i = 0; array != null && i < array.length(); i++)
        {
            notifications.add(new Notification(array.getJSONObject(i)));
        }
    }

    public int getPingId()
    {
        return pingId;
    }

    public List<Notification> getNotifications()
    {
        return notifications;
    }
}
