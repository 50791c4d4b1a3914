// Stand-in for the ad SDK's InterstitialAd, with no ad network: each request is filled at once,
// and show() reports the ad displayed and uses it up until the next loadAd(); destroy() lets go
// of the listener.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean invalidated;

    /**
     * This stub ignores the context and placement id, which the SDK needs to request ads.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = true;
        invalidated = false;
        listener.onAdLoaded(this);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return invalidated;
    }

    public void show() {
        if (!loaded || invalidated) {
            return;
        }
        invalidated = true;
        listener.onInterstitialDisplayed(this);
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
