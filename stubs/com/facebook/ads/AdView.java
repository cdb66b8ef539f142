// Stand-in for the Facebook Audience Network ad SDK (com.facebook.ads); the ad service is not
// rebuilt: no ad is ever loaded; every loadAd() answers the listener's onError.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

/**
 * A banner view that stays empty.
 */
public class AdView extends LinearLayout implements Ad {

    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(AdView.this, new AdError("No ads in this build"));
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
