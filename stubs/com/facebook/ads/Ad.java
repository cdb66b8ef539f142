// Stand-in for the Facebook Audience Network ad SDK (com.facebook.ads); the ad service is not
// rebuilt: no ad is ever loaded; every loadAd() answers the listener's onError.
package com.facebook.ads;

/**
 * An ad, as passed to the listener's callbacks.
 */
public interface Ad {
}
