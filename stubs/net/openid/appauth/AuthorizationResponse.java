// Stand-in for AppAuth's AuthorizationResponse (net.openid:appauth), whose sign-in
// needs a browser and https and so can't complete on these machines.
package net.openid.appauth;

import android.content.Intent;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * The authorization code handed back through the completion intent, and the token request that
 * exchanges it.
 */
public class AuthorizationResponse {

    static final String EXTRA_CODE = "net.openid.appauth.AuthorizationResponse.code";
    static final String EXTRA_CLIENT_ID = "net.openid.appauth.AuthorizationResponse.clientId";
    static final String EXTRA_REDIRECT_URI = "net.openid.appauth.AuthorizationResponse.redirectUri";
    static final String EXTRA_TOKEN_ENDPOINT = "net.openid.appauth.AuthorizationResponse.tokenEndpoint";

    private final Intent data;

    private AuthorizationResponse(Intent data) {
        this.data = data;
    }

    /**
     * Returns null when the intent carries no authorization code.
     */
    public static AuthorizationResponse fromIntent(Intent intent) {
        return intent.hasExtra(EXTRA_CODE) ? new AuthorizationResponse(intent) : null;
    }

    /**
     * A form POST of the authorization_code grant to the token endpoint.
     */
    public Request createTokenExchangeRequest() {
        FormBody body = new FormBody.Builder()
                .add("grant_type", "authorization_code")
                .add("code", data.getStringExtra(EXTRA_CODE))
                .add("client_id", data.getStringExtra(EXTRA_CLIENT_ID))
                .add("redirect_uri", data.getStringExtra(EXTRA_REDIRECT_URI))
                .build();
        return new Request.Builder().url(data.getStringExtra(EXTRA_TOKEN_ENDPOINT)).post(body).build();
    }
}
