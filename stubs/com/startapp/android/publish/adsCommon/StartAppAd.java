// Stand-in for StartApp's ads (an ad service, not rebuilt): no ad ever shows.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {
    public static void disableSplash() {
    }

    public static void showAd(Context context) {
    }
}
