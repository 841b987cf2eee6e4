// Stand-in for Audience Network's banner (an ad service, not rebuilt): an empty view; no ad
// ever loads.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    public AdView(Context context, String placementId, AdSize size) {
        super(context);
    }

    /**
     * Empty here; the library fetches an ad.
     */
    public void loadAd() {
    }
}
