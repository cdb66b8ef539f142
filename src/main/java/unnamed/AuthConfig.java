package unnamed;

/**
 * Addresses and client id of the sign-in flow that AuthActivity starts.
 */
public class AuthConfig {

    public static final String AUTH_ENDPOINT = AppUtils.serviceUrl("https://accounts.google.com/o/oauth2/v2/auth");
    public static final String TOKEN_ENDPOINT = AppUtils.serviceUrl("https://www.googleapis.com/oauth2/v4/token");
    public static final String REDIRECT_URI = "com.renrotix.listen:/oauth2redirect";
    public static final String CLIENT_ID = "listen-android-client";
}
