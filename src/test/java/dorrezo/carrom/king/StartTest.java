/*
 * Follows the app from the launcher's splash through the ad screen to the main menu, with a local
 * HTTP ad host serving the ad data. The ad host's address is static app state, so it is set before
 * the splash starts and restored in a finally block. The splash and ad screen hand over through
 * intents, which the test builds into the next activity itself. print writes each visible view
 * tree to standard output.
 */
package dorrezo.carrom.king;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import adhost.AdHost;

import dorrezo.carrom.king.Ads.AdActivityFirst;
import dorrezo.carrom.king.Ads.Ads_SplashActivity;
import dorrezo.carrom.king.Ads.Ads_Static_Data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Path;

/**
 * The app's start, as the launcher opens it, with the ad host's stand-in running: the splash goes
 * on to the ad screen, and its Start button to the main menu. Run alone, it prints what both
 * screens show (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Opens the splash and follows it to the screen it starts; returns that screen's intent. */
    static Intent startFromLauncher() throws InterruptedException {
        // Ads_Static_Data.HOST_URL must already point at the host, because the splash may fetch
        // ads as soon as it starts.
        Ads_SplashActivity splash = Robolectric.buildActivity(Ads_SplashActivity.class).setup().get();
        // Polls up to 100 times, which is about 5 s of real time. Each sleep lets background
        // threads finish a network call, and each idle moves the UI clock forward a second so that
        // delayed posts run.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        // Reached only if all 100 tries pass with no intent started.
        throw new AssertionError("the splash started no screen");
    }

    /** The host's part: starts the ad host's stand-in on the data file and points the app at it. */
    static AdHost startAdHost(Path data) throws IOException {
        AdHost host = new AdHost(data);
        // The static field is what the app's ad calls read, so this has to run before the splash
        // opens.
        Ads_Static_Data.HOST_URL = host.url();
        return host;
    }

    /** Stops the stand-in and leaves the app with no ad host reachable, as the other tests have it. */
    static void stopAdHost(AdHost host) {
        host.stop();
        // Restores the address from the system property and clears AD_SCREEN_VISIBLE, so the
        // static state set here does not carry over into later tests in the same JVM.
        Ads_Static_Data.HOST_URL = System.getProperty("ads.host.url");
        Ads_Static_Data.AD_SCREEN_VISIBLE = "";
    }

    /**
     * Prints the view tree depth first, two spaces deeper per level. An invisible view is skipped
     * along with all of its children.
     */
    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views with no id print an empty name instead of failing the resource lookup.
        String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (view instanceof Spinner && ((Spinner) view).getSelectedItem() != null) {
            text = " [" + ((Spinner) view).getSelectedItem() + "]";
        }
        System.out.println(indent + view.getClass().getSimpleName() + " " + name + text);
        // A spinner's children are not walked, since its selection is already printed as the text.
        if (view instanceof ViewGroup && !(view instanceof Spinner)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    @Test
    public void launcherShowsTheAdScreenThenTheMainMenuAndAddsFirstPlayer() throws Exception {
        AdHost host = startAdHost(AdHost.DATA);
        try {
            Intent next = startFromLauncher();
            assertEquals(AdActivityFirst.class.getName(), next.getComponent().getClassName());
            AdActivityFirst ads = Robolectric.buildActivity(AdActivityFirst.class, next).setup().get();
            // The ad grid has children only if the ads came back from the host.
            assertTrue(AdsTest.grid(ads, R.id.fragment_app_inter_recycle_view).getChildCount() > 0);
            System.out.println("Ad screen:");
            print(ads.getWindow().getDecorView(), "  ");
            ads.findViewById(R.id.startbtn).performClick();
            next = shadowOf(ads).getNextStartedActivity();
            assertEquals(GameSelectorActivity.class.getName(), next.getComponent().getClassName());

            GameSelectorActivity menu = Robolectric.buildActivity(GameSelectorActivity.class, next).setup().get();
            Spinner white = menu.findViewById(R.id.player1_spinner);
            Spinner black = menu.findViewById(R.id.player2_spinner);
            for (int id : new int[]{R.id.button_play, R.id.button_manage_players, R.id.button_scorecard, R.id.button_swap_players}) {
                assertTrue(menu.findViewById(id).isShown());
            }
            // Before any player exists, the menu pairs Human against Machine: Beginner.
            assertEquals("Human", white.getSelectedItem());
            assertEquals("Machine: Beginner", black.getSelectedItem());

            // First start: the add-first-player dialog; an empty name is refused.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull(dialog);
            // With the name field still empty, the add is refused and the dialog is kept for the
            // second try.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("Name should be non-empty.", ShadowToast.getTextOfLatestToast());

            ((EditText) dialog.findViewById(R.id.username)).setText("Asha");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("Asha is added as a player.", ShadowToast.getTextOfLatestToast());
            // The new player becomes the white side's choice and heads the black spinner's list.
            assertEquals("Asha", white.getSelectedItem());
            assertEquals("Asha", black.getAdapter().getItem(0));

            System.out.println("Main menu after the first player was added:");
            print(menu.getWindow().getDecorView(), "  ");
        } finally {
            stopAdHost(host);
        }
    }
}
