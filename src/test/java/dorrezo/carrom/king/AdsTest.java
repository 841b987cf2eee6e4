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

import com.sun.net.httpserver.HttpServer;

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

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The splash, the ad screen, the exit screen and the privacy page, against a stand-in for the ad
 * host on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    static final String ADS = "{\"ResponseCode\":1,\"Result\":true,\"data\":{\"is_ad_screen_active\":\"YES\","
            + "\"ad_data\":{\"f_native_ad_id1\":\"fn1\",\"f_native_ad_id2\":\"fn2\",\"f_interstial_ad_id1\":\"fi1\","
            + "\"f_interstial_ad_id2\":\"fi2\",\"f_banner_ad_id\":\"fb\",\"g_reward_ad_id\":\"gr\",\"g_native_ad_id1\":\"gn1\","
            + "\"g_native_ad_id2\":\"gn2\",\"g_interstial_ad_id1\":\"gi1\",\"g_interstial_ad_id2\":\"gi2\","
            + "\"g_banner_ad_id\":\"gb\",\"start_app_id\":\"sa\"},"
            + "\"top_app\":[{\"app_name\":\"Chess\",\"package_name\":\"pkg.chess\",\"app_icon\":\"ICON\"},"
            + "{\"app_name\":\"\\t Ludo\",\"package_name\":\"pkg.ludo\",\"app_icon\":\"ICON\"}],"
            + "\"bottom_app\":[{\"app_name\":\"Snooker\",\"package_name\":\"pkg.snooker\",\"app_icon\":\"ICON\"}]}}";

    HttpServer host;
    String answer = ADS;
    final AtomicInteger installs = new AtomicInteger();
    final String savedHost = Ads_Static_Data.HOST_URL;

    @Before
    public void startHost() throws Exception {
        host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/services/", exchange -> {
            if (exchange.getRequestURI().getPath().endsWith("update_app_download_service.php")) {
                installs.incrementAndGet();
            }
            String body = answer.replace("ICON", "http://127.0.0.1:" + host.getAddress().getPort() + "/icon.png");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(answer.isEmpty() ? 500 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        host.createContext("/icon.png", exchange -> {
            byte[] png = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/res/drawable/disk_piece.png"));
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        host.start();
        Ads_Static_Data.HOST_URL = "http://127.0.0.1:" + host.getAddress().getPort() + "/services/";
        Ads_MoreApps.setArrAdDataStart(new ArrayList<>());
        Ads_MoreApps.setArrAdDataExit(new ArrayList<>());
    }

    @After
    public void stopHost() {
        host.stop(0);
        Ads_Static_Data.HOST_URL = savedHost;
        Ads_Static_Data.AD_SCREEN_VISIBLE = "";
    }

    /** Lets the screen's fetch from the host finish and its grid lay out. */
    static GridView grid(Activity screen, int id) throws InterruptedException {
        GridView grid = screen.findViewById(id);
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
        Intent next = StartTest.startFromLauncher();
        assertEquals(AdActivityFirst.class.getName(), next.getComponent().getClassName());
        assertEquals("gi2", Ads_Static_Data.ADMOB_INTRESTITIAL_AD_PUB_ID2);
        assertEquals("fb", Ads_Static_Data.FB_BANNER_PUB_ID);
        StartTest.startFromLauncher();
        assertEquals(1, installs.get());
    }

    @Test
    public void adScreenShowsTheTopAppsAndItsButtonsWork() throws Exception {
        AdActivityFirst screen = Robolectric.buildActivity(AdActivityFirst.class).setup().get();
        GridView grid = grid(screen, R.id.fragment_app_inter_recycle_view);
        assertEquals(2, grid.getChildCount());
        assertEquals("Chess", name(grid, 0));
        assertEquals("Ludo", name(grid, 1));
        android.widget.ImageView icon = grid.getChildAt(0).findViewById(R.id.appicon);
        for (int i = 0; i < 100 && icon.getDrawable() == null; i++) {
            Thread.sleep(30);
            idle();
        }
        assertTrue(icon.getDrawable() != null);

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String web = "http://play.google.com/store/apps/details?id=pkg.ludo";
        String store = "market://details?id=pkg.ludo";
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
        ActivityPrivacyPolicy page = Robolectric.buildActivity(ActivityPrivacyPolicy.class, policy).setup().get();
        android.webkit.WebView policyPage = (android.webkit.WebView)
                ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Ads_Static_Data.PRIVACY_POLICY, shadowOf(policyPage).getLastLoadedUrl());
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

        screen = Robolectric.buildActivity(AdActivityLast.class).setup().get();
        screen.findViewById(R.id.exit_yes).performClick();
        assertTrue(shadowOf(screen).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anUnreachableOrFailingHostShowsNoGrid() throws Exception {
        answer = "";
        AdActivityFirst first = Robolectric.buildActivity(AdActivityFirst.class).setup().get();
        host.stop(0);
        AdActivityLast last = Robolectric.buildActivity(AdActivityLast.class).setup().get();
        assertEquals(0, grid(first, R.id.fragment_app_inter_recycle_view).getChildCount());
        assertEquals(0, grid(last, R.id.recycle_exit).getChildCount());
        first.findViewById(R.id.startbtn).performClick();
        assertEquals(GameSelectorActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        last.findViewById(R.id.exit_no).performClick();
        assertTrue(last.isFinishing());
    }
}
