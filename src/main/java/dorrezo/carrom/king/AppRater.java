/*
 * Keeps a launch count and a first-launch time in private shared preferences. app_launched raises
 * the count on each call and opens the rating dialog once there have been at least seven launches
 * and three days have passed. The Rate and No, thanks buttons both set a flag that stops all later
 * counting and prompting.
 */
package dorrezo.carrom.king;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts the launches of the main menu and, once the app has been used for a few days, asks the
 * player to rate it, until the player rates it or declines.
 */
class AppRater {
    static final int DAYS_UNTIL_PROMPT = 3;
    static final int LAUNCHES_UNTIL_PROMPT = 7;
    static final String PREFS = "apprater";

    static void app_launched(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        long launchCount = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launchCount);
        long firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means no first launch is stored yet, so this call's time becomes the start of the
        // three-day wait.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", firstLaunch);
        }
        editor.apply();

        if (launchCount >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            // The editor is passed on so the buttons can write the flag. Later writes nothing, so
            // the dialog appears again on the next launch.
            showRateDialog(activity, editor);
        }
    }

    static void showRateDialog(final Activity activity, final SharedPreferences.Editor editor) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("If you enjoy playing Carrom, please take a moment to rate it. Thanks for your support!");
        builder.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                editor.putBoolean("dontshowagain", true).apply();
                Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                }
            }
        });
        builder.setNeutralButton("Later", null);
        builder.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                editor.putBoolean("dontshowagain", true).apply();
            }
        });
        builder.create().show();
    }
}
