// Stand-in for Audience Network's interstitial (an ad service, not rebuilt): no ad ever loads,
// so isAdLoaded() is always false and every caller takes its direct path.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    /**
     * Stored but never called, unlike the library.
     */
    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
