// Stand-in for the sign-in library's AuthorizationServiceConfiguration (the sign-in service is not rebuilt).
package unnamed;

import android.net.Uri;

/**
 * The authorization and token endpoints of the sign-in service.
 */
public class AuthorizationServiceConfiguration {

    final Uri tokenEndpoint;

    public AuthorizationServiceConfiguration(Uri authorizationEndpoint, Uri tokenEndpoint) {
        this.tokenEndpoint = tokenEndpoint;
    }
}
