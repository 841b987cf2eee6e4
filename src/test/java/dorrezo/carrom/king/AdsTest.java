/*
 * Robolectric tests of the ad screens, each run against a local ad host that is started before the
 * test and stopped after it. The helpers wait for a screen's grid to fill from the host, read cell
 * names, and register a viewer for a URI so that starting it resolves. The tests cover the
 * splash's route and install count, the top and bottom app grids and their buttons, and the
 * privacy page. They also cover what shows when the host fails or cannot be reached.
 */
package dorrezo.carrom.king;

import static dorrezo.carrom.king.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.GridView;
import android.widget.TextView;

import adhost.AdHost;

import dorrezo.carrom.king.Ads.ActivityPrivacyPolicy;
import dorrezo.carrom.king.Ads.AdActivityFirst;
import dorrezo.carrom.king.Ads.AdActivityLast;
import dorrezo.carrom.king.Ads.Ads_MoreApps;
import dorrezo.carrom.king.Ads.Ads_Static_Data;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

/**
 * The splash, the ad screen, the exit screen and the privacy page, against the ad host's stand-in
 * on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    AdHost host;

    @Before
    public void startHost() throws Exception {
        host = StartTest.startAdHost(AdHost.DATA);
        // Both ad lists are reset to empty, so a test starts without ad data left by an earlier
        // test.
        Ads_MoreApps.setArrAdDataStart(new ArrayList<>());
        Ads_MoreApps.setArrAdDataExit(new ArrayList<>());
    }

    @After
    public void stopHost() {
        StartTest.stopAdHost(host);
    }

    /** Lets the screen's fetch from the host finish and its grid lay out. */
    static GridView grid(Activity screen, int id) throws InterruptedException {
        GridView grid = screen.findViewById(id);
        // Polls up to 100 times at 30 ms, about three seconds, and idles the main looper each
        // time. It returns the grid even if it stays empty, which the failing-host test uses to
        // check for zero cells.
        for (int i = 0; i < 100 && grid.getChildCount() == 0; i++) {
            Thread.sleep(30);
            idle();
        }
        return grid;
    }

    static String name(GridView grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.appname)).getText().toString();
    }

    static void handles(String uri) {
        String scheme = Uri.parse(uri).getScheme();
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = scheme + ".app";
        info.activityInfo.name = scheme + ".app.Viewer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    @Test
    public void splashOpensTheActiveAdScreenAndCountsTheInstallOnce() throws Exception {
        // startFromLauncher returns the intent the splash started. The ad ids checked next are the
        // values the host's data supplied.
        Intent next = StartTest.startFromLauncher();
        assertEquals(AdActivityFirst.class.getName(), next.getComponent().getClassName());
        assertEquals("gi2", Ads_Static_Data.ADMOB_INTRESTITIAL_AD_PUB_ID2);
        assertEquals("fb", Ads_Static_Data.FB_BANNER_PUB_ID);
        // A second launch must not report the install again, so the host's counter stays at 1.
        StartTest.startFromLauncher();
        assertEquals(1, host.installs.get());
    }

    @Test
    public void adScreenShowsTheTopAppsAndItsButtonsWork() throws Exception {
        AdActivityFirst screen = Robolectric.buildActivity(AdActivityFirst.class).setup().get();
        GridView grid = grid(screen, R.id.fragment_app_inter_recycle_view);
        assertEquals(2, grid.getChildCount());
        assertEquals("Chess", name(grid, 0));
        assertEquals("Ludo", name(grid, 1));
        android.widget.ImageView icon = grid.getChildAt(0).findViewById(R.id.appicon);
        // Icons load after the names, so the test polls again, for up to about three seconds,
        // until the first icon has a drawable.
        for (int i = 0; i < 100 && icon.getDrawable() == null; i++) {
            Thread.sleep(30);
            idle();
        }
        assertTrue(icon.getDrawable() != null);

        // From here on, startActivity throws for any intent that no activity resolves. That lets
        // the clicks below show which link the app chose.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String web = "http://play.google.com/store/apps/details?id=pkg.ludo";
        String store = "market://details?id=pkg.ludo";
        // While only the web link resolves, tapping the cell opens it. Once the store link
        // resolves too, the same tap opens the store link instead.
        handles(web);
        grid.getChildAt(1).performClick();
        assertEquals(web, shadowOf(screen).getNextStartedActivity().getData().toString());
        handles(store);
        grid.getChildAt(1).performClick();
        assertEquals(store, shadowOf(screen).getNextStartedActivity().getData().toString());

        screen.findViewById(R.id.startbtn).performClick();
        assertEquals(GameSelectorActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.policybtn).performClick();
        Intent policy = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityPrivacyPolicy.class.getName(), policy.getComponent().getClassName());
        // The policy screen is built from the intent the button started, and its WebView is the
        // first child of the content view.
        ActivityPrivacyPolicy page = Robolectric.buildActivity(ActivityPrivacyPolicy.class, policy).setup().get();
        android.webkit.WebView policyPage = (android.webkit.WebView)
                ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Ads_Static_Data.PRIVACY_POLICY, shadowOf(policyPage).getLastLoadedUrl());
        // Back on the ad screen leads to the exit screen rather than closing the app.
        screen.onBackPressed();
        assertEquals(AdActivityLast.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitScreenShowsTheBottomAppsAndItsButtonsWork() throws Exception {
        AdActivityLast screen = Robolectric.buildActivity(AdActivityLast.class).setup().get();
        GridView grid = grid(screen, R.id.recycle_exit);
        assertEquals(1, grid.getChildCount());
        assertEquals("Snooker", name(grid, 0));

        screen.findViewById(R.id.exit_no).performClick();
        assertEquals(AdActivityFirst.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // The first screen finished on the No button, so Yes is tried on a newly built one.
        screen = Robolectric.buildActivity(AdActivityLast.class).setup().get();
        screen.findViewById(R.id.exit_yes).performClick();
        assertTrue(shadowOf(screen).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anUnreachableOrFailingHostShowsNoGrid() throws Exception {
        // A host answer whose Result is false, written to a temporary file that is deleted when
        // the JVM exits.
        Path failing = Files.createTempFile("ads", ".json");
        failing.toFile().deleteOnExit();
        Files.writeString(failing, "{\"ResponseCode\":0,\"Result\":false}");
        host.stop();
        host = StartTest.startAdHost(failing);
        // The first screen fetches from the failing host. The host is then stopped, so the exit
        // screen reaches no host at all.
        AdActivityFirst first = Robolectric.buildActivity(AdActivityFirst.class).setup().get();
        host.stop();
        AdActivityLast last = Robolectric.buildActivity(AdActivityLast.class).setup().get();
        // Neither grid gets any cells, yet the buttons below still work.
        assertEquals(0, grid(first, R.id.fragment_app_inter_recycle_view).getChildCount());
        assertEquals(0, grid(last, R.id.recycle_exit).getChildCount());
        first.findViewById(R.id.startbtn).performClick();
        assertEquals(GameSelectorActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        last.findViewById(R.id.exit_no).performClick();
        assertTrue(last.isFinishing());
        // With no ad host reachable the splash goes on to the main menu.
        assertEquals(GameSelectorActivity.class.getName(), StartTest.startFromLauncher().getComponent().getClassName());
    }
}
