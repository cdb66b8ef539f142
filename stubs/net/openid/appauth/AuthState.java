// Stand-in for AppAuth's AuthState (net.openid:appauth), whose sign-in
// needs a browser and https and so can't complete on these machines.
package net.openid.appauth;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the access and refresh tokens.
 */
public class AuthState {

    private String accessToken;
    private String refreshToken;

    /**
     * Both arguments are ignored in this stub, unlike AppAuth, whose constructor keeps the
     * authorization response in the state; here tokens only ever come from update.
     */
    public AuthState(AuthorizationResponse response, AuthorizationException ex) {
    }

    public void update(TokenResponse response, AuthorizationException ex) {
        if (response != null) {
            accessToken = response.accessToken;
            if (response.refreshToken != null) {
                refreshToken = response.refreshToken;
            }
        }
    }

    public boolean isAuthorized() {
        return accessToken != null;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String jsonSerializeString() {
        JSONObject json = new JSONObject();
        try {
            json.put("accessToken", accessToken);
            json.put("refreshToken", refreshToken);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    public static AuthState jsonDeserialize(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        AuthState state = new AuthState(null, null);
        state.accessToken = object.optString("accessToken", null);
        state.refreshToken = object.optString("refreshToken", null);
        return state;
    }
}
