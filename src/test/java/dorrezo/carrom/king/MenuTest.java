/*
 * Drives the main menu screen under Robolectric and checks what the user sees and what the shared
 * game config holds afterwards. Each test first writes players and seats into the config through
 * the config helper, then opens the menu with openMenu and reaches its fragment's gameConfig with
 * fragment. Seat choices are checked by destroying the screen and opening a new one. Play, the
 * resume prompt and the rate prompt are checked through the next started activity and the dialog
 * the menu shows.
 */
package dorrezo.carrom.king;

import static dorrezo.carrom.king.Screens.NO;
import static dorrezo.carrom.king.Screens.YES;
import static dorrezo.carrom.king.Screens.config;
import static dorrezo.carrom.king.Screens.dialog;
import static dorrezo.carrom.king.Screens.idle;
import static dorrezo.carrom.king.Screens.press;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The main menu: the seats, Swap, Play, the resume prompt and the rate prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * The screen is built through its whole start-up and the idle helper is called, so tests see
     * any dialog the menu opens on launch.
     */
    static ActivityController<GameSelectorActivity> openMenu() {
        ActivityController<GameSelectorActivity> menu = Robolectric.buildActivity(GameSelectorActivity.class).setup();
        idle();
        return menu;
    }

    static GameSelectorActivity.PlaceholderFragment fragment(GameSelectorActivity menu) {
        return (GameSelectorActivity.PlaceholderFragment) menu.getFragmentManager()
                .findFragmentById(R.id.fragment_game_selector);
    }

    /**
     * Adds each name with type 0 and puts the first one added in the white seat. NetworkTest's
     * openMenu also uses type 0 and seat 0 for its single local player.
     */
    static void addPlayers(final String... names) {
        config(c -> {
            for (String name : names) {
                c.addPlayer(name, 0);
            }
            // With no names this still puts seat index 0 in the white seat.
            c.player[0] = 0;
        });
    }

    @Test
    public void seatsAreChosenKeptAndSwapped() {
        addPlayers("Asha", "Ravi");
        ActivityController<GameSelectorActivity> controller = openMenu();
        GameSelectorActivity menu = controller.get();
        Spinner white = menu.findViewById(R.id.player1_spinner);
        Spinner black = menu.findViewById(R.id.player2_spinner);
        // Named players first, then the machine players; Internet is not offered.
        assertEquals(7, white.getCount());
        // With two named players in positions 0 and 1, the machine entries fill positions 2 to 6,
        // so the Expert entry is at 5.
        assertEquals("Machine: Expert", white.getItemAtPosition(5));

        // Each selection gets its own idle call so the menu handles it before the next change.
        black.setSelection(1);
        idle();
        white.setSelection(5);
        idle();
        // The screen is torn down fully, so the reopened menu can only show these choices if they
        // were kept in the config.
        controller.pause().stop().destroy();

        menu = openMenu().get();
        white = menu.findViewById(R.id.player1_spinner);
        black = menu.findViewById(R.id.player2_spinner);
        assertEquals("Machine: Expert", white.getSelectedItem());
        assertEquals("Ravi", black.getSelectedItem());

        // Swapping moves each seat's selection to the other seat.
        press(menu, R.id.button_swap_players);
        assertEquals("Ravi", white.getSelectedItem());
        assertEquals("Machine: Expert", black.getSelectedItem());
        // The Expert machine is stored as seat value -4, now in the black seat.
        assertEquals(-4, fragment(menu).gameConfig.player[1]);

        // A network seat cannot be swapped.
        fragment(menu).gameConfig.player[1] = -5;
        press(menu, R.id.button_swap_players);
        // -5 is set straight into the config as a network seat, so the swap is refused with a
        // toast and the seat value stays unchanged.
        assertEquals("Swapping players are not allowed with network players.", ShadowToast.getTextOfLatestToast());
        assertEquals(-5, fragment(menu).gameConfig.player[1]);
    }

    @Test
    public void playOpensTheGameOnAFreshBoard() {
        addPlayers("Asha");
        GameSelectorActivity menu = openMenu().get();
        // With a named player in the white seat, Play starts GameActivity at once.
        press(menu, R.id.button_play);
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        // A gameId of -1 is what Play leaves in the config for a new board.
        assertEquals(-1, fragment(menu).gameConfig.gameId);
    }

    @Test
    public void resumePromptRestoresTheLastBoardsPlayers() {
        addPlayers("Asha", "Ravi");
        // A saved board with gameId 4 and seats 1 (Ravi) and -3 should make the menu ask about
        // resuming on launch.
        config(c -> {
            c.player[0] = 1;
            c.player[1] = -3;
            c.gameId = 4;
            c.score1 = 2;
            c.score2 = 1;
        });
        GameSelectorActivity menu = openMenu().get();
        AlertDialog prompt = dialog();
        assertEquals("Do you want to resume the last game board?",
                ((android.widget.TextView) prompt.findViewById(R.id.textMessage)).getText().toString());
        // Seat 1 is Ravi and score1 2 beats score2 1, so the white row of the prompt reads "Ravi
        // (leads)".
        assertEquals("Ravi (leads)", ((android.widget.TextView) prompt.findViewById(R.id.playera)).getText().toString());

        // Accepting starts the game with the saved seats and board id, not a fresh board.
        press(prompt, YES);
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        GameConfig config = fragment(menu).gameConfig;
        assertEquals(1, config.player[0]);
        assertEquals(-3, config.player[1]);
        assertEquals(4, config.gameId);
    }

    @Test
    public void theRatePromptShowsAtTheSeventhLaunchAfterThreeDaysUntilDeclined() {
        addPlayers("Asha");
        // The first-launch time is set 4 days back (345,600,000 ms), which is past the three days
        // the test name gives.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppRater.PREFS, 0).edit()
                .putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 24 * 60 * 60 * 1000L).commit();
        // Eight launches in a row: the prompt must show on launch 7 only, and launch 8 checks that
        // declining keeps it away.
        for (int launch = 1; launch <= 8; launch++) {
            ActivityController<GameSelectorActivity> controller = openMenu();
            AlertDialog prompt = dialog();
            // A null dialog and a dialog that is not showing both count as no prompt.
            assertEquals("prompt at launch " + launch, launch == 7, prompt != null && prompt.isShowing());
            if (launch == 7) {
                assertEquals("If you enjoy playing Carrom, please take a moment to rate it. Thanks for your support!",
                        shadowOf(prompt).getMessage().toString());
                press(prompt, NO);
            }
            controller.pause().stop().destroy();
        }
    }
}
