// Stand-in for AppAuth's TokenResponse (net.openid:appauth), whose sign-in
// needs a browser and https and so can't complete on these machines.
package net.openid.appauth;

/**
 * The tokens the token endpoint returned.
 */
public class TokenResponse {

    final String accessToken;
    final String refreshToken;

    TokenResponse(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }
}
