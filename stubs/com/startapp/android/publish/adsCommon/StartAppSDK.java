// Stand-in for StartApp's SDK set-up (an ad service, not rebuilt).
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {
    /**
     * Does nothing; the library sets up its SDK.
     */
    public static void init(Context context, String appId, boolean returnAds) {
    }
}
