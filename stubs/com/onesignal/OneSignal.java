// Stand-in for the OneSignal push service (not rebuilt): set-up does nothing, no message ever
// arrives.
package com.onesignal;

import android.content.Context;

public class OneSignal {
    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        public void init() {
        }
    }
}
