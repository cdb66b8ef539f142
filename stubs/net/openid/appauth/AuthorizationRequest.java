// Stand-in for AppAuth's AuthorizationRequest (net.openid:appauth), whose sign-in
// needs a browser and https and so can't complete on these machines.
package net.openid.appauth;

import android.net.Uri;

import java.util.Map;

/**
 * The stand-in shows no consent screen, so the scopes and extra parameters are taken but not
 * sent anywhere.
 */
public class AuthorizationRequest {

    final AuthorizationServiceConfiguration configuration;
    final String clientId;
    final Uri redirectUri;

    AuthorizationRequest(AuthorizationServiceConfiguration configuration, String clientId, Uri redirectUri) {
        this.configuration = configuration;
        this.clientId = clientId;
        this.redirectUri = redirectUri;
    }

    public static class Builder {

        private final AuthorizationServiceConfiguration configuration;
        private final String clientId;
        private final Uri redirectUri;

        public Builder(AuthorizationServiceConfiguration configuration, String clientId,
                       String responseType, Uri redirectUri) {
            this.configuration = configuration;
            this.clientId = clientId;
            this.redirectUri = redirectUri;
        }

        public Builder setScopes(Iterable<String> scopes) {
            return this;
        }

        public Builder setAdditionalParameters(Map<String, String> parameters) {
            return this;
        }

        public AuthorizationRequest build() {
            return new AuthorizationRequest(configuration, clientId, redirectUri);
        }
    }
}
