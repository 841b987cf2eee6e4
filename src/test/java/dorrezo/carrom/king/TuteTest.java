/*
 * Runs the full tutorial and the quick tips on a GLES 2 device that each test sets up, and waits
 * in real time for their demo animations. await alternates short sleeps with UI-thread idles, so
 * both the render side and the main looper move forward. Navigation is checked through titles,
 * button labels, toasts and finishing. Two more checks cover a device without GLES 2 and the
 * geometry of the finger's end cap.
 */
package dorrezo.carrom.king;

import static dorrezo.carrom.king.Screens.YES;
import static dorrezo.carrom.king.Screens.dialog;
import static dorrezo.carrom.king.Screens.idle;
import static dorrezo.carrom.king.Screens.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.FloatBuffer;
import java.util.function.BooleanSupplier;

/**
 * The tutorial and the quick tips, with their demos running on the tutorial's own board.
 */
@RunWith(RobolectricTestRunner.class)
public class TuteTest {

    /**
     * Runs before each test, so the tutorial screens see a GLES 2 device. The test without GLES 2
     * overrides this afterwards.
     */
    @Before
    public void gles() {
        Screens.gles2();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Polls the condition for up to 60 s of real time and fails with the given label. Each round
     * sleeps 20 ms and lets the UI thread run 100 ms.
     */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
            idle();
        }
    }

    @Test
    public void tutorialStepsThroughItsTipsWithTheirDemos() throws Exception {
        TuteActivity screen = Robolectric.buildActivity(TuteActivity.class).setup().get();
        TuteActivity.PlaceholderFragment tute = (TuteActivity.PlaceholderFragment) screen.getFragmentManager()
                .findFragmentById(R.id.fragment_tute);
        assertEquals("Tip (1/3) - Preparation", text(screen, R.id.title_text));
        assertEquals(screen.getString(R.string.tip1), text(screen, R.id.content_text));
        // The first tip's demo moves the striker itself; no game runs under it.
        assertEquals(null, tute.tuteEngine.gameEngine.controller);
        // Captured before waiting, so that movement can be detected as any change from this value.
        float fingerAtRest = tute.renderer.fingerX;
        await("the demo's first line", () -> !text(screen, R.id.quick_text).isEmpty());
        await("the finger to move", () -> tute.renderer.fingerX != fingerAtRest);

        // At tip 1 there is nothing before, so the screen stays put and only shows a toast.
        press(screen, R.id.button_prev);
        assertEquals("There are no previous tutorial.", ShadowToast.getTextOfLatestToast());

        // The first press shows the long text in place of the quick text and relabels the button;
        // the second press brings the quick text back.
        press(screen, R.id.button_more_text);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.content_text).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.quick_text).getVisibility());
        assertEquals("Less Text", ((Button) screen.findViewById(R.id.button_more_text)).getText().toString());
        press(screen, R.id.button_more_text);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.quick_text).getVisibility());

        press(screen, R.id.button_next);
        assertEquals("Tip (2/3) - Shooting", text(screen, R.id.title_text));
        // Restart replays tip 2's demo. Either pieces moving or shooting mode counts as the demo
        // having reached its shot.
        press(screen, R.id.button_restart);
        await("the replayed demo to shoot", () -> tute.tuteEngine.gameEngine.piecesMoving
                || tute.renderer.shootingMode);
        press(screen, R.id.button_prev);
        assertEquals("Tip (1/3) - Preparation", text(screen, R.id.title_text));
        press(screen, R.id.button_next);
        press(screen, R.id.button_next);
        assertEquals("Tip (3/3) - Change View", text(screen, R.id.title_text));
        assertEquals(screen.getString(R.string.tip3), text(screen, R.id.content_text));
        // Next past the last tip finishes the screen with a toast.
        press(screen, R.id.button_next);
        assertEquals("There are no more tutorials. Continuing to the game", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        // A fresh screen is built, since the first one is already finishing.
        TuteActivity again = Robolectric.buildActivity(TuteActivity.class).setup().get();
        press(again, R.id.button_skip);
        assertTrue(again.isFinishing());
    }

    @Test
    public void quickTipsPlayTheirDemoAndOfferTheGame() throws Exception {
        QuickTuteActivity screen = Robolectric.buildActivity(QuickTuteActivity.class).setup().get();
        assertEquals("Quick Tips for Beginners", text(screen, R.id.title_text));
        // The quick tips reuse the tutorial's buttons under other labels.
        assertEquals("Replay", ((Button) screen.findViewById(R.id.button_prev)).getText().toString());
        assertEquals("Full Tutorial", ((Button) screen.findViewById(R.id.button_next)).getText().toString());
        assertEquals("Skip...", ((Button) screen.findViewById(R.id.button_skip)).getText().toString());

        // dialog() returns the latest dialog, which may be null until the demo ends, so it is
        // checked first.
        await("the prompt at the demo's end", () -> dialog() != null && dialog().isShowing());
        AlertDialog prompt = dialog();
        assertEquals(screen.getString(R.string.togame), prompt.getButton(YES).getText().toString());
        press(prompt, YES);
        assertTrue(screen.isFinishing());

        QuickTuteActivity full = Robolectric.buildActivity(QuickTuteActivity.class).setup().get();
        // Full Tutorial switches the screen into the tutorial at tip 1 and restores the Next
        // label.
        press(full, R.id.button_next);
        assertEquals("Tip (1/3) - Preparation", text(full, R.id.title_text));
        assertEquals("Next >", ((Button) full.findViewById(R.id.button_next)).getText().toString());
    }

    @Test
    public void withoutGles2TheTutorialSaysSoAndCloses() {
        // 0x10000 is below GLES 2, so the screen shows an error dialog instead of the board.
        Screens.gles(0x10000);
        ActivityController<TuteActivity> screen = Robolectric.buildActivity(TuteActivity.class).setup();
        assertEquals("Unable to load the graphics in the game. Please retry restartintg the app. We apologize for the inconvenience!",
                shadowOf(dialog()).getMessage().toString());
        // Takes the screen through its teardown after the error.
        screen.pause().stop().destroy();
    }

    @Test
    public void theFingersEndCapMeetsItsSides() {
        // A renderer is built only to read its side vertices; the buffer holds three floats per
        // vertex.
        FloatBuffer side = new TuteRenderer(RuntimeEnvironment.getApplication()).mSidePositions;
        for (int i = 0; i < side.capacity(); i += 3) {
            // Only the vertices at the finger's end are checked, where the side meets the cap.
            if (side.get(i) == TuteMeshData.LENGTH) {
                float z = side.get(i + 1);
                // The cap is expected to be an ellipse, so its half-width is 1.2 * sqrt(1 - z^2)
                // at each z. For example, z = 0.6 gives 1.2 * 0.8 = 0.96, and z = 0 gives 1.2. The
                // check allows a tolerance of 1e-4.
                assertEquals("width at height " + z, 1.2 * Math.sqrt(1 - z * z), Math.abs(side.get(i + 2)), 1e-4);
            }
        }
    }
}
