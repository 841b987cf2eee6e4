// Stand-in for AdMob's ad listener (an ad service, not rebuilt): nothing ever calls it back.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
