package unnamed;

import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks a token endpoint for a new access token with the refresh_token grant.
 */
public class OAuthClient {

    /**
     * Returns the endpoint's JSON answer, or null when the request fails or is refused.
     */
    public JSONObject requestToken(String url, String refreshToken) {
        try {
            FormBody body = new FormBody.Builder()
                    .add("grant_type", "refresh_token")
                    .add("refresh_token", refreshToken)
                    .add("client_id", AuthConfig.CLIENT_ID)
                    .build();
            Request request = new Request.Builder().url(url).post(body).build();
            Response response = new OkHttpClient().newCall(request).execute();
            if (response.isSuccessful()) {
                return new JSONObject(response.body().string());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
