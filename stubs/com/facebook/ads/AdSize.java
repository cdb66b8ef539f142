// Stand-in for the Facebook Audience Network ad SDK (com.facebook.ads); the ad service is not
// rebuilt: no ad is ever loaded; every loadAd() answers the listener's onError.
package com.facebook.ads;

/**
 * Banner sizes.
 */
public enum AdSize {
    BANNER_HEIGHT_50
}
