// Stand-in for the sign-in library's AuthorizationException (the sign-in service is not rebuilt).
package unnamed;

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
