// Stand-in for AppAuth's AuthorizationService (net.openid:appauth), whose sign-in
// needs a browser and https and so can't complete on these machines.
package net.openid.appauth;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import unnamed.AsyncLoader;

/**
 * The authorization request completes at once with a fresh code (no browser, no consent screen);
 * the token request is a real HTTP POST to the token endpoint, answered on the main thread.
 */
public class AuthorizationService {

    public interface TokenResponseCallback {
        void onTokenRequestCompleted(TokenResponse response, AuthorizationException ex);
    }

    private final Context context;

    public AuthorizationService(Context context) {
        this.context = context;
    }

    public void performAuthorizationRequest(AuthorizationRequest request, PendingIntent completedIntent) {
        Intent response = new Intent();
        response.putExtra(AuthorizationResponse.EXTRA_CODE, UUID.randomUUID().toString());
        response.putExtra(AuthorizationResponse.EXTRA_CLIENT_ID, request.clientId);
        response.putExtra(AuthorizationResponse.EXTRA_REDIRECT_URI, request.redirectUri.toString());
        response.putExtra(AuthorizationResponse.EXTRA_TOKEN_ENDPOINT,
                request.configuration.tokenEndpoint.toString());
        try {
            completedIntent.send(context, 0, response);
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    public void performTokenRequest(final Request request, final TokenResponseCallback callback) {
        new AsyncLoader(context) {
            TokenResponse response;
            AuthorizationException exception;

            @Override
            protected void doInBackground() {
                try {
                    Response httpResponse = new OkHttpClient().newCall(request).execute();
                    JSONObject json = new JSONObject(httpResponse.body().string());
                    if (httpResponse.isSuccessful()) {
                        response = new TokenResponse(json.getString("access_token"),
                                json.optString("refresh_token", null));
                    } else {
                        exception = new AuthorizationException(json.optString("error", "token request failed"));
                    }
                } catch (Exception e) {
                    exception = new AuthorizationException(e.toString());
                }
            }

            @Override
            protected void onPostExecute() {
                callback.onTokenRequestCompleted(response, exception);
            }
        }.start();
    }

    /**
     * Nothing to release: the stand-in holds no browser connection.
     */
    public void dispose() {
    }
}
