// Stand-in for the Facebook Audience Network ad SDK (com.facebook.ads), which is not served by Maven
// Central: no ad is ever loaded; every loadAd() answers the listener's onError.
package com.facebook.ads;

/**
 * An ad, as passed to the listener's callbacks.
 */
public interface Ad {
}
