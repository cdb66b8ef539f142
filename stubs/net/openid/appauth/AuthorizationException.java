// Stand-in for AppAuth's AuthorizationException (net.openid:appauth), whose sign-in
// needs a browser and https and so can't complete on these machines.
package net.openid.appauth;

import android.content.Intent;

/**
 * A failed token request.
 */
public class AuthorizationException extends Exception {

    public AuthorizationException(String message) {
        super(message);
    }

    /**
     * The stand-in's authorization step cannot fail, so its completion intent never carries an
     * exception.
     */
    public static AuthorizationException fromIntent(Intent intent) {
        return null;
    }
}
