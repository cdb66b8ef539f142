// Stand-in for the Facebook Audience Network ad SDK (com.facebook.ads); the ad service is not
// rebuilt: no ad is ever loaded; every loadAd() answers the listener's onError.
package com.facebook.ads;

/**
 * The reason an ad did not load.
 */
public class AdError {

    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
