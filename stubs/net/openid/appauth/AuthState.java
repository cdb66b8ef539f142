// Stand-in for the sign-in library's AuthState (the sign-in service is not rebuilt).
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the tokens, under the short names its callers use: d() is "authorized", b() the access
 * token, a() the refresh token, f() the state as JSON and a(String) the state read back from it.
 */
public class AuthState {

    private String accessToken;
    private String refreshToken;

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

    public boolean d() {
        return accessToken != null;
    }

    public String b() {
        return accessToken;
    }

    public String a() {
        return refreshToken;
    }

    public String f() {
        JSONObject json = new JSONObject();
        try {
            json.put("accessToken", accessToken);
            json.put("refreshToken", refreshToken);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    public static AuthState a(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        AuthState state = new AuthState(null, null);
        state.accessToken = object.optString("accessToken", null);
        state.refreshToken = object.optString("refreshToken", null);
        return state;
    }
}
