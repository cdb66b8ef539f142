// Stand-in for the Facebook Audience Network ad SDK (com.facebook.ads); the ad service is not
// rebuilt: no ad is ever loaded; every loadAd() answers the listener's onError.
package com.facebook.ads;

/**
 * Callbacks of a banner ad.
 */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
