package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Asks a token endpoint for a new access token with the refresh_token grant.
 */
public class OAuthClient {

    /**
     * Returns the endpoint's JSON answer, or null when the request fails or is refused.
     */
    public JSONObject requestToken(String url, String refreshToken) {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("grant_type", "refresh_token");
        form.put("refresh_token", refreshToken);
        form.put("client_id", AuthConfig.CLIENT_ID);
        String answer = HttpRequester.request(url, form);
        try {
            return answer == null ? null : new JSONObject(answer);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
