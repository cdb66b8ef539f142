// Stand-in for AppAuth's AuthorizationServiceConfiguration (net.openid:appauth), whose sign-in
// needs a browser and https and so can't complete on these machines.
package net.openid.appauth;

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
