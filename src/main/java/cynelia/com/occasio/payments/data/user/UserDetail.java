package cynelia.com.occasio.payments.data.user;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shopper's email address and full name, as the payment control asked for them, for the orders
 * sent to the backend. Null until they are set.
 */
public final class UserDetail {
    private static final UserDetail instance = new UserDetail();

    private JSONObject userJson;

    private UserDetail() {
    }

    public static UserDetail getInstance() {
        return instance;
    }

    public JSONObject getUserJson() {
        return userJson;
    }

    public void setUserData(String email, String fullName) {
        try {
            userJson = new JSONObject().put("email", email).put("fullName", fullName);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
