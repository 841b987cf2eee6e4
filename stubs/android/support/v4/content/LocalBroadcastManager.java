// Stand-in for the support library's LocalBroadcastManager: one instance per application that
// keeps the receivers registered with it; only the members the app calls.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class LocalBroadcastManager {
    private static LocalBroadcastManager instance;
    private final List<BroadcastReceiver> receivers = new ArrayList<>();

    private LocalBroadcastManager() {
    }

    /**
     * Context ignored, unlike the support library's getInstance.
     */
    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalBroadcastManager();
        }
        return instance;
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }
}
