package unnamed;

/**
 * Address of the token endpoint that OAuthClient refreshes the access token at.
 */
public class OAuthConfig {

    public static final String TOKEN_URL = AuthConfig.TOKEN_ENDPOINT;
}
