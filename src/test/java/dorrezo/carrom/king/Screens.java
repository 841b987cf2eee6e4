package dorrezo.carrom.king;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ConfigurationInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * What the tests share: the saved settings, the host's GLES 2 device, the UI thread's clock and
 * the dialog on screen.
 */
final class Screens {
    private Screens() {
    }

    interface ConfigChange {
        void apply(GameConfig config);
    }

    /** Loads the saved settings, changes them and saves them, as the screens do. */
    static GameConfig config(ConfigChange change) {
        CarromDbAdapter db = new CarromDbAdapter(RuntimeEnvironment.getApplication()).open();
        GameConfig config = new GameConfig(db);
        config.loadConfigs();
        // A null change only reads. Either way the database is closed before the config is
        // returned.
        if (change != null) {
            change.apply(config);
            config.saveConfigs();
        }
        db.close();
        return config;
    }

    /** The host's GPU: a GLES 2 device, which Robolectric does not report by itself. */
    static void gles2() {
        // reqGlEsVersion keeps the major version in the high 16 bits: 0x20000 is 2.0 and 0x10000
        // is 1.0.
        gles(0x20000);
    }

    /** A device that reports the given GLES version. */
    static void gles(int version) {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = version;
        shadowOf(am).setDeviceConfigurationInfo(info);
    }

    /** Lets the UI thread run what is due in the next tenth of a second. */
    static void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /**
     * Null before any dialog is shown, and a cast error if the latest dialog is not an
     * AlertDialog.
     */
    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * Idling after the click lets what it posts, such as toasts and new dialogs, run before the
     * test looks.
     */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    static void press(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static final int YES = DialogInterface.BUTTON_POSITIVE;
    static final int NO = DialogInterface.BUTTON_NEGATIVE;
}
