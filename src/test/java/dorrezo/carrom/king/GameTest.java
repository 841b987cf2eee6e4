/*
 * Robolectric tests that play the game screen and check its engine, renderer, rules and machine
 * player. open stores the config, builds GameActivity and drives the renderer's surface callbacks
 * by hand. await then moves the game forward by drawing frames and idling the main looper until a
 * condition holds or a deadline passes. screen and touch turn board points into touch events at
 * the matching pixels, and shoot builds a whole aim-and-release gesture from them. The last tests
 * build a GameRenderer and GameEngine directly, with no activity, to check buffers, penalties,
 * piece placement and the machine's rebound check.
 */
package dorrezo.carrom.king;

import static dorrezo.carrom.king.Screens.config;
import static dorrezo.carrom.king.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The game screen, played as a user plays it; the host's GL thread is stood in for by calling
 * the renderer's surface callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Set by open and paused after each test; it stays null when a test builds its screen another
     * way.
     */
    ActivityController<GameActivity> controller;
    GameActivity.PlaceholderFragment game;

    @Before
    public void device() {
        Screens.gles2();
        // The music stream, which the game's sounds play on, is audible.
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
    }

    @org.junit.After
    public void leave() {
        if (controller != null) {
            controller.pause();
        }
    }

    /**
     * white and black go into player[0] and player[1]. veryFirstTime is cleared so the quick tips
     * screen does not open first, as it does in aFirstEntryOpensTheQuickTips.
     */
    void open(final int white, final int black) {
        config(c -> {
            c.veryFirstTime = false;
            c.player[0] = white;
            c.player[1] = black;
        });
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get().childFragment;
        GameRenderer renderer = game.gameRenderer;
        // The surface is created and sized at 1080 by 1920, then one frame is drawn, as a GL
        // thread would do before any touch arrives.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
        renderer.onDrawFrame(null);
    }

    /** Waits, as the UI thread idles and frames are drawn, until the condition holds. */
    void await(String what, java.util.function.BooleanSupplier condition, int seconds) throws InterruptedException {
        await(game, what, condition, seconds);
    }

    /**
     * Shared with BluetoothTest, which passes in its own fragment.
     */
    static void await(GameActivity.PlaceholderFragment game, String what, java.util.function.BooleanSupplier condition,
                      int seconds) throws InterruptedException {
        // The deadline is the given seconds in milliseconds after now, so 5 gives 5000 ms. The
        // condition is checked before each round, so one that already holds returns at once.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
            // Each round draws one frame and then runs pending main-looper tasks; these two steps
            // are what move the game forward here.
            game.gameRenderer.onDrawFrame(null);
            idle();
        }
    }

    /** The screen point where board point (x, y) shows. */
    static float[] screen(GameRenderer r, float x, float y) {
        // Projects the point as the renderer draws it: projection times view, applied to the board
        // point raised to height 0.11, with board y on the negative z axis.
        float[] mvp = new float[16];
        Matrix.multiplyMM(mvp, 0, r.mProjectionMatrix, 0, r.mViewMatrix, 0);
        float[] out = new float[4];
        Matrix.multiplyMV(out, 0, mvp, 0, new float[]{x, 0.11f, -y, 1}, 0);
        // After the perspective divide, normalized coordinates in -1..1 become pixels with y
        // flipped. On a 1080 by 1920 screen, (0, 0) maps to (540, 960).
        return new float[]{(out[0] / out[3] + 1) / 2 * r.screenWidth, (1 - out[1] / out[3]) / 2 * r.screenHeight};
    }

    static void touch(GameActivity.PlaceholderFragment game, int action, float x, float y) {
        float[] at = screen(game.gameRenderer, x, y);
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the position is the projected pixel, so the
        // fragment sees a fresh touch right over the board point.
        game.onFrameTouchEvent(MotionEvent.obtain(now, now, action, at[0], at[1], 0));
    }

    /** Aims from the striker with a pull of (dx, dy) in ten steps and lets go. */
    static void shoot(GameActivity.PlaceholderFragment game, float dx, float dy) throws InterruptedException {
        GameRenderer r = game.gameRenderer;
        // Waits until the machine is not playing and the striker lies within 0.03 of the baseline
        // at 0.619 from the centre line, on either side.
        await(game, "the striker on the baseline", () -> !game.engine.automatic
                && Math.abs(Math.abs(r.yposPieces[0]) - 0.619f) < 0.03f, 10);
        float x = r.xposPieces[0], y = r.yposPieces[0];
        // A double tap turns on aiming; it is skipped when aiming is already on.
        if (!r.shootingMode) {
            touch(game, MotionEvent.ACTION_DOWN, x, y);
            touch(game, MotionEvent.ACTION_UP, x, y);
            touch(game, MotionEvent.ACTION_DOWN, x, y);
            touch(game, MotionEvent.ACTION_UP, x, y);
        }
        await(game, "aiming", () -> r.shootingMode, 5);
        touch(game, MotionEvent.ACTION_DOWN, x, y);
        // Ten moves each add a tenth of the pull, 30 ms apart. For example, a dx of 0.12 gives
        // steps of 0.012 ending at x + 0.12.
        for (int i = 1; i <= 10; i++) {
            touch(game, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10);
            Thread.sleep(30);
        }
        // The release waits until the renderer reports a pull longer than 0.1, so that the release
        // fires a shot.
        await(game, "the pull", () -> r.readyToShoot && Math.hypot(r.shootingX, r.shootingY) > 0.1, 5);
        touch(game, MotionEvent.ACTION_UP, x + dx, y + dy);
        await(game, "the shot", () -> game.engine.shootingProgress, 5);
    }

    /** The sounds that the game played aloud, by their raw resource ids. */
    static List<Integer> soundsPlayed(GameActivity.PlaceholderFragment game) {
        // soundPool is private to the sound thread, so it is read by reflection.
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(game.soundThread, "soundPool"));
        List<Integer> played = new ArrayList<>();
        for (int sound : new int[]{R.raw.board3_0, R.raw.board3_1, R.raw.board3_2, R.raw.board3_3, R.raw.board3_4, R.raw.board3_5}) {
            for (ShadowSoundPool.Playback playback : pool.getResourcePlaybacks(sound)) {
                // Playbacks at zero left volume are not counted. Each counted playback adds its
                // own entry, so a repeated sound appears more than once.
                if (playback.leftVolume > 0) {
                    played.add(sound);
                }
            }
        }
        return played;
    }

    String text(int id) {
        return ((android.widget.TextView) controller.get().findViewById(id)).getText().toString();
    }

    void touch(int action, float x, float y) {
        touch(game, action, x, y);
    }

    @Test
    public void machinesPlayABoardToItsEndAndTheNextGameSwapsTheSeats() throws Exception {
        // Two machine players play a whole board with sound muted, allowed up to 600 seconds.
        config(c -> c.muted = true);
        open(-4, -3);
        await("the end of the game", () -> game.engine.gameFinished != 0, 600);
        assertTrue("a muted game plays no sound", soundsPlayed(game).isEmpty());
        await("the results", () -> game.showResults, 5);
        // The test takes gameFinished as the winning seat plus one, so 1 means seat 0, the seat it
        // names "Machine: Expert".
        int winner = game.engine.gameFinished - 1;
        String name = winner == 0 ? "Machine: Expert" : "Machine: Intermediate";
        assertEquals(name + " won the game.", text(R.id.textMessage));
        assertEquals("Results of the board: (1 game)", text(R.id.textResults));
        assertEquals(name + " (leads)", text(R.id.playera));
        // The first stored score pair has the intermediate machine as team 1, and its win counts
        // must agree with who won.
        ScoreboardEntry pair = game.gameConfig.getScores().get(0);
        assertEquals("Machine: Intermediate", pair.team1Str);
        assertEquals(winner == 1 ? 1 : 0, pair.wins1);
        assertEquals(winner == 0 ? 1 : 0, pair.wins2);
        ScoreBoardDbAdapter records = game.scoreDbAdapter;
        android.database.Cursor row = records.fetchAllScoresOrdered();
        row.moveToFirst();
        assertEquals(name, row.getString(2));
        assertEquals(1, row.getInt(4));
        row.close();

        Screens.press(controller.get(), R.id.buttonNextGame);
        // The next game swaps the two seats and clears the finished state.
        assertEquals(-3, game.gameConfig.player[0]);
        assertEquals(-4, game.gameConfig.player[1]);
        assertEquals(0, game.engine.gameFinished);
        assertEquals(4, game.gameRenderer.presents[19]);
        assertEquals("Machine", text(R.id.player1Label));
        Screens.press(controller.get(), R.id.buttonNewBoard);
        assertTrue(controller.get().isFinishing());
        // A new board finishes the screen and sets gameId to -1.
        assertEquals(-1, game.gameConfig.gameId);
    }

    @Test
    public void aFirstEntryOpensTheQuickTips() {
        // open() is not used here, so veryFirstTime is not cleared and the screen starts the quick
        // tips.
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuickTuteActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aShotByTouchMovesThePiecesAndPassesTheTurn() throws Exception {
        open(-1, -1);
        GameEngine engine = game.engine;
        GameRenderer r = game.gameRenderer;
        // presents[19] reaching 4 is what the test takes as the board being ready.
        await("the board", () -> r.presents[19] == 4, 5);

        // Drag the striker along the baseline to the right.
        touch(MotionEvent.ACTION_DOWN, 0, -0.619f);
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, 0.02f * i, -0.619f);
            Thread.sleep(30);
        }
        touch(MotionEvent.ACTION_UP, 0.2f, -0.619f);
        // Ten moves of 0.02 carry the striker toward x 0.2. It must end right of 0.05 and come to
        // rest.
        await("the striker to move", () -> r.xposPieces[0] > 0.05f && !engine.diskMoving, 5);
        float strikerX = r.xposPieces[0];

        // A drag on the board, away from the striker and the centre, turns the view.
        float yangle = r.yangle;
        // This drag starts away from both the striker and the centre, so it turns the view instead
        // of moving the striker.
        touch(MotionEvent.ACTION_DOWN, -0.7f, 0.3f);
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, -0.7f + 0.03f * i, 0.3f);
            Thread.sleep(30);
        }
        touch(MotionEvent.ACTION_UP, -0.4f, 0.3f);
        await("the view to turn", () -> r.yangle != yangle, 5);

        // Double-tap it to aim; a pull brought back to the striker cancels.
        touch(MotionEvent.ACTION_DOWN, strikerX, -0.619f);
        touch(MotionEvent.ACTION_UP, strikerX, -0.619f);
        touch(MotionEvent.ACTION_DOWN, strikerX, -0.619f);
        touch(MotionEvent.ACTION_UP, strikerX, -0.619f);
        await("aiming", () -> r.shootingMode, 5);
        touch(MotionEvent.ACTION_DOWN, strikerX, -0.619f);
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, strikerX, -0.619f - 0.03f * i);
            Thread.sleep(30);
        }
        // Ten steps of 0.03 pull the striker to 0.3 below the baseline. The pull is then walked
        // back, step by step, to the striker, which raises aboutToCancel.
        await("the pull", () -> r.shootingY < -0.1f, 5);
        for (int i = 9; i >= 0; i--) {
            touch(MotionEvent.ACTION_MOVE, strikerX, -0.619f - 0.03f * i);
            Thread.sleep(30);
        }
        await("the cancel mark", () -> r.aboutToCancel, 5);
        touch(MotionEvent.ACTION_UP, strikerX, -0.619f);
        await("the cancel", () -> !r.readyToShoot && !r.aboutToCancel, 5);
        // A cancelled aim fires nothing and leaves the turn unplayed.
        assertTrue(!engine.shootingProgress && engine.notPlayed);
        // Aim again, drag back and let go.
        shoot(game, 0.12f, -0.3f);
        // The position the test expects piece 2 to have before the shot. A move of piece 2 or
        // piece 11, or a break count below 3, shows that the shot had an effect.
        float[] start = {0.09f, 0.0f};
        await("the pieces to move", () -> r.xposPieces[2] != start[0] || r.yposPieces[2] != start[1]
                || r.xposPieces[11] != 0 || engine.breakAtempts < 3, 30);
        await("the turn to end", () -> !engine.shootingProgress, 60);
        // board3_3 is the sound the test expects when the striker hits a piece.
        assertTrue("the striker hitting a piece is heard", soundsPlayed(game).contains(R.raw.board3_3));
        // Only a shot that counted and pocketed no white passes the turn to index 1.
        if (!engine.notPlayed && engine.pocketedWhites == 0) {
            // nothing of white's fell: black moves, and the panel shows it
            assertEquals(1, engine.currentPlayer);
            await("the panel", () -> controller.get().findViewById(R.id.imageRightArrow).getVisibility() == android.view.View.VISIBLE, 5);
        }
        // The panel's counters must match the engine's counts.
        assertEquals(engine.pocketedWhites + "", text(R.id.player1Whites));
        assertEquals(engine.pocketedBlacks + "", text(R.id.player2Blacks));
    }

    @Test
    public void aBoardLeftMidwayIsResumed() throws Exception {
        open(-1, -2);
        await("the board", () -> game.engine != null && game.gameRenderer.presents[19] == 4, 5);
        GameRenderer r = game.gameRenderer;
        r.xposPieces[5] = 0.3f;
        r.yposPieces[5] = 0.4f;
        r.presents[7] = 0;
        game.engine.currentPlayer = 1;
        // Pausing stores the board. The piece is then moved in memory, so only a reload on resume
        // can bring 0.3 back.
        controller.pause();
        r.xposPieces[5] = 0;
        controller.resume();
        await("the engine", () -> game.engine != null, 5);
        assertEquals(0.3f, r.xposPieces[5], 1e-6);
        assertEquals(0.4f, r.yposPieces[5], 1e-6);
        assertEquals(0, r.presents[7]);
        assertEquals(1, game.engine.currentPlayer);
        assertTrue(game.gameConfig.gameInProgress);
    }

    @Test
    public void theMenuButtonsWork() throws Exception {
        open(-1, -2);
        GameActivity activity = controller.get();
        // The restart button starts hidden and shows once hide/show is pressed, and that button's
        // label turns to the hide text.
        assertEquals(android.view.View.INVISIBLE, activity.findViewById(R.id.button_restart).getVisibility());
        Screens.press(activity, R.id.button_hide_show);
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.button_restart).getVisibility());
        assertEquals(activity.getString(R.string.hide_text), text(R.id.button_hide_show));

        // Clearing piece 3 shows that restart puts it back; the menu then hides again.
        game.gameRenderer.presents[3] = 0;
        Screens.press(activity, R.id.button_restart);
        assertEquals(4, game.gameRenderer.presents[3]);
        assertEquals(android.view.View.INVISIBLE, activity.findViewById(R.id.button_restart).getVisibility());

        // In the view dialog, toggleButton0 hides player 1's score and unchecking toggleButton2
        // turns the arrows off. In the sound dialog, checkBox1 mutes.
        Screens.press(activity, R.id.button_view);
        Screens.dialog().findViewById(R.id.toggleButton0).performClick();
        assertEquals(android.view.View.INVISIBLE, activity.findViewById(R.id.player1_score).getVisibility());
        ((android.widget.ToggleButton) Screens.dialog().findViewById(R.id.toggleButton2)).setChecked(false);
        assertTrue(!game.gameRenderer.showArrows);
        Screens.press(activity, R.id.button_sound);
        ((android.widget.CheckBox) Screens.dialog().findViewById(R.id.checkBox1)).setChecked(true);
        assertTrue(game.soundThread.gameConfig.muted);

        Screens.press(activity, R.id.button_tutorial);
        assertEquals(TuteActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Screens.press(activity, R.id.button_quick);
        assertEquals(QuickTuteActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Screens.press(activity, R.id.button_new);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theRendererHasEveryBufferItDrawsFrom() {
        GameRenderer r = new GameRenderer(org.robolectric.RuntimeEnvironment.getApplication());
        // Each capacity is a vertex count times the floats per vertex: 3 per position, 2 per
        // texture coordinate and 4 per colour. For example, 84 cube vertices need 252 position
        // floats.
        assertTrue(r.mCubePositions.capacity() >= 84 * 3 && r.mCubeTextureCoordinates.capacity() >= 84 * 2);
        assertTrue(r.mDiskPositions.capacity() >= 576 * 3 && r.mCylinderPositions.capacity() >= 576 * 3);
        assertTrue(r.mCylinderTextureCoordinates.capacity() >= 576 * 2 && r.mObjectColors.capacity() >= 576 * 4);
        assertTrue(r.mArrowHeadPositions.capacity() >= 21 * 3 && r.mArcPositions.capacity() >= 414 * 3);
        assertTrue(r.mArrowTailPositions.capacity() >= 36 * 3 && r.mArrowTailTextureCoordinates.capacity() >= 36 * 2);
        assertTrue(r.mFloorPositions.capacity() >= 216 * 3 && r.mFloorTextureCoordinates.capacity() >= 216 * 2);
        // The surface is sized wider than tall, and one frame is drawn with arcs, arrows and the
        // cancel mark all on and arrowCount at 3. The test passes if that frame throws nothing.
        r.onSurfaceCreated(null, null);
        r.onSurfaceChanged(null, 800, 480);
        r.showArcs = r.showArrows = r.aboutToCancel = true;
        r.arrowCount = 3;
        r.onDrawFrame(null);
    }

    @Test
    public void aPocketedStrikerCostsPiecesAndTheQueenReturnsToAFreeSpot() {
        GameRenderer r = new GameRenderer(org.robolectric.RuntimeEnvironment.getApplication());
        // An engine and its rules are built straight on a renderer, with no activity.
        GameEngine engine = new GameEngine(null, r, 1, null, null, null);
        engine.initBeforeLoad(false);
        engine.resetPieces();
        GameController rules = new GameController(engine);
        // Two whites are off the board, counted both as pocketed and as taken this turn.
        r.presents[2] = r.presents[3] = 0;
        engine.pocketedWhites = 2;
        engine.currentTurnWhites = 2;
        // For seat 0 the check makes 3 whites due. performPenalties then returns the 2 off-board
        // pieces, leaving 1 due and none pocketed.
        rules.checkPenalties(0);
        assertEquals(3, engine.dueWhites);
        rules.performPenalties();
        assertEquals(4, r.presents[2]);
        assertEquals(4, r.presents[3]);
        assertEquals(0, engine.pocketedWhites);
        assertEquals(1, engine.dueWhites);

        // With no blacks taken this turn, checking seat 1 makes one black due.
        engine.currentTurnBlacks = 0;
        rules.checkPenalties(1);
        assertEquals(1, engine.dueBlacks);

        // The queen goes back to the centre, or next to it when the centre is taken.
        r.presents[1] = 0;
        // With the centre free, the queen goes back to it exactly.
        rules.replacePiece(1);
        assertEquals(0, Math.hypot(r.xposPieces[1], r.yposPieces[1]), 1e-6);
        // Putting piece 2 on the centre forces the queen elsewhere. It must land between 0.08 and
        // 0.9 from the centre and at least 0.0899 from each of pieces 2 to 19.
        r.presents[1] = 0;
        r.xposPieces[2] = r.yposPieces[2] = 0;
        rules.replacePiece(1);
        assertEquals(4, r.presents[1]);
        float fromCentre = (float) Math.hypot(r.xposPieces[1], r.yposPieces[1]);
        assertTrue("queen at " + fromCentre, fromCentre > 0.08f && fromCentre < 0.9f);
        for (int i = 2; i < 20; i++) {
            assertTrue(Math.hypot(r.xposPieces[1] - r.xposPieces[i], r.yposPieces[1] - r.yposPieces[i]) >= 0.0899);
        }
    }

    @Test
    public void theMachineChecksAReboundFromTheWallAndTheStrikerSearchEnds() throws Exception {
        GameRenderer r = new GameRenderer(RuntimeEnvironment.getApplication());
        GameEngine engine = new GameEngine(null, r, 1, null, null, null);
        engine.initBeforeLoad(false);
        engine.resetPieces();
        engine.controller = new GameController(engine);
        AutoPlayer machine = new AutoPlayer(engine, 0, 3);
        // Every piece but the striker is taken off, and piece 5 is then placed for each case.
        for (int i = 1; i < 20; i++) {
            r.presents[i] = 0;
        }
        // The striker comes off the right wall to (0.5, 0.3): a piece on that path blocks it, one
        // between the centre and (0.5, 0.3) does not.
        r.presents[5] = 4;
        r.xposPieces[5] = 0.67f;
        r.yposPieces[5] = 0.3f;
        assertFalse(machine.calculateSpeedAtBoarder(0.5f, 0.3f, -1, 0, 0.05f, 0.001f, 0.063f, -1));
        r.xposPieces[5] = 0.25f;
        r.yposPieces[5] = 0.15f;
        assertTrue(machine.calculateSpeedAtBoarder(0.5f, 0.3f, -1, 0, 0.05f, 0.001f, 0.063f, -1));

        // The baseline search is for two players only; on a board for four it returns at once.
        engine.playerCount = 4;
        // findPlaceToDisk runs on a daemon thread, so a search that never ends cannot keep the JVM
        // alive. join waits for at most five seconds.
        Thread search = new Thread(engine.controller::findPlaceToDisk);
        search.setDaemon(true);
        search.start();
        search.join(5000);
        assertFalse("the striker search still runs", search.isAlive());
    }
}
