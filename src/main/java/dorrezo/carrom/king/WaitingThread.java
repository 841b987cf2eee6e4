/*
 * Counts down a one-minute wait on a background thread and refreshes the dialog's text every
 * second. If the wait times out, it resets the fragment's network players and spinners; it always
 * dismisses the dialog at the end. Setting done from another thread ends the wait early and skips
 * the reset.
 */
package dorrezo.carrom.king;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

class WaitingThread extends Thread {
    GameSelectorActivity.PlaceholderFragment fragment;
    volatile boolean done = false;
    TextView textView;
    /**
     * Not set by the constructor; it must be assigned before the countdown ends, because run
     * dismisses it last.
     */
    AlertDialog dialog;
    String name;
    String remoteIp;
    String model;

    WaitingThread(GameSelectorActivity.PlaceholderFragment fragment_,TextView textView_, String name_,String remoteIp,String model) {
        fragment = fragment_;
        textView = textView_;
        name = name_;
        this.remoteIp = remoteIp;
        this.model = model;
    }

    public void run() {
        final long starttime = System.currentTimeMillis();
        // The end is 60000 ms after start. With 59500 ms left the text shows 59; once less than
        // 1000 ms remain, the division gives 0 and the loop stops.
        final long stoptime = starttime +1 *60* 1000;

        long currenttime = starttime;
        long timespent = stoptime - currenttime;

        while (timespent / 1000 > 0 && !done) {
            currenttime = System.currentTimeMillis();
            timespent = stoptime - currenttime;
            final long time = timespent / 1000;

            // TextView may only be touched on the UI thread, so the text update is posted there.
            // A screen that was left has no activity, and then there is nothing to update.
            Activity activity = fragment.getActivity();
            if (activity != null) activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textView.setText("Waiting " + time + " more seconds for " + name +
                            fragment.getRemoteLocationString(remoteIp, model));
                }
            });

            try {
                sleep(1000);
            } catch (InterruptedException e) {
            }
        }

        fragment.networkWaitingState = false;
        try {
            // Only a timeout, not a stop through done, resets the players and reloads the
            // spinners; any exception from that is ignored, so the dialog is still dismissed.
            if (!done) {
                fragment.resetNetworkPlayers();
                fragment.loadSpinners();
            }
        }
        catch (Exception e)
        {

        }
        dialog.dismiss();
    }
}
