// Stand-in for the Facebook Audience Network ad SDK (com.facebook.ads), which is not served by Maven
// Central: no ad is ever loaded; every loadAd() answers the listener's onError.
package com.facebook.ads;

/**
 * Banner sizes.
 */
public enum AdSize {
    BANNER_HEIGHT_50
}
