// Stand-in for the sign-in library's TokenResponse (the sign-in service is not rebuilt).
package unnamed;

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
