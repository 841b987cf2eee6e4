/*
 * Drives the settings screen's four dialogs (players, ports, sound, view) and reads back what they
 * store, along with how the scoreboard's pairs follow changes to the player list. Each test gets a
 * fresh activity. Changes reach the store only when saved() pauses that activity; saved() then
 * loads the settings without writing. A test that opens a dialog again after saved() must resume
 * the controller first. Scores are also set directly on the fragment's GameConfig, which the same
 * pause writes out.
 */
package dorrezo.carrom.king;

import static dorrezo.carrom.king.Screens.YES;
import static dorrezo.carrom.king.Screens.config;
import static dorrezo.carrom.king.Screens.dialog;
import static dorrezo.carrom.king.Screens.idle;
import static dorrezo.carrom.king.Screens.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen: players, ports, sound and view; and the scoreboard rules behind players.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Field initialisers run for each test method, so every test starts from a newly created,
     * started and resumed screen.
     */
    ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
    SettingsActivity settings = controller.get();

    /**
     * Presses a settings button, lets the UI thread idle, and returns the dialog that the press
     * showed last.
     */
    AlertDialog open(int button) {
        press(settings, button);
        return dialog();
    }

    /**
     * Fills the name field and the type spinner, then presses Add, which turns into Update once a
     * row is selected. The toast it leaves is read by the caller.
     */
    void add(AlertDialog dialog, String name, int type) {
        ((EditText) dialog.findViewById(R.id.edit_name)).setText(name);
        ((Spinner) dialog.findViewById(R.id.spinner_type)).setSelection(type);
        dialog.findViewById(R.id.button_add).performClick();
        idle();
    }

    /**
     * Pausing makes the screen save its settings. config(null) then loads them back without
     * applying or saving any change.
     */
    GameConfig saved() {
        controller.pause();
        return config(null);
    }

    @Test
    public void playersAreAddedUpdatedAndDeleted() {
        AlertDialog players = open(R.id.button_manage_players);
        ListView list = players.findViewById(R.id.list);
        assertEquals(View.VISIBLE, players.findViewById(R.id.empty).getVisibility());

        add(players, "Asha", 0);
        assertEquals("Asha is added as a player.", ShadowToast.getTextOfLatestToast());
        add(players, "Ravi", 2);
        // A name of blanks only counts as empty, so it is refused and no row is added.
        add(players, "  ", 0);
        assertEquals("Name should be non-empty.", ShadowToast.getTextOfLatestToast());
        add(players, "Asha", 0);
        assertEquals("Asha player already exists.", ShadowToast.getTextOfLatestToast());
        // Of the four tries, only Asha and Ravi were accepted; the duplicate and the blank name
        // left the list at two.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.INVISIBLE, players.findViewById(R.id.empty).getVisibility());

        // Ravi beats Asha twice before Asha leaves.
        GameConfig config = ((SettingsActivity.PlaceholderFragment) settings.getFragmentManager()
                .findFragmentById(R.id.fragment_settings)).gameConfig;
        // Player 1 is Ravi, and true means the first side won, so Ravi gets two wins over Asha.
        // These games reach the store only through the pause in saved().
        config.addGame(1, -1, true, 0);
        config.addGame(1, -1, true, 2);

        // Selecting row 1 (Ravi) turns the dialog into an edit of that player.
        list.performItemClick(null, 1, 1);
        assertEquals("Update", ((Button) players.findViewById(R.id.button_add)).getText().toString());
        // A comma, which the saved settings use between fields, becomes a dash.
        add(players, "Ravi, K", 3);
        assertEquals("Ravi, K is updated.", ShadowToast.getTextOfLatestToast());

        // Asha, at row 0, is deleted after the confirmation dialog's positive button is pressed.
        list.performItemClick(null, 0, 0);
        players.findViewById(R.id.button_del).performClick();
        press(dialog(), YES);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The comma saved as a dash, and type 3 shows as Machine: Expert.
        assertEquals("Ravi- K", ((TextView) row.findViewById(R.id.row_player_name)).getText().toString());
        assertEquals("Machine: Expert", ((TextView) row.findViewById(R.id.row_player_type)).getText().toString());

        GameConfig kept = saved();
        assertEquals(1, kept.playerNames.size());
        ScoreboardEntry ravi = kept.getScores().get(0);
        assertEquals("Ravi- K", ravi.team1Str);
        // With Asha gone, the test expects Ravi's two wins to stay on the board with Human as the
        // opponent.
        assertEquals("Human", ravi.team2Str);
        assertEquals(2, ravi.wins1);
        assertEquals(1, ravi.rwins1);

        // The main menu reads the same saved settings, so the renamed player comes first in the
        // white spinner.
        Spinner white = MenuTest.openMenu().get().findViewById(R.id.player1_spinner);
        assertEquals("Ravi- K", white.getItemAtPosition(0));
    }

    @Test
    public void addingAPlayerKeepsEveryPairsScores() {
        // Settings are saved with three pairs, then Ravi and a game are added only in memory.
        GameConfig config = config(c -> {
            c.addPlayer("Asha", 0);
            c.addGame(0, -1, true, 0);   // Asha beats Human
            c.addGame(0, -2, false, 1);  // Beginner beats Asha
            c.addGame(-3, -4, true, 2);  // Intermediate beats Expert
        });
        config.addPlayer("Ravi", 0);
        config.addGame(1, -2, true, 2);  // Ravi beats Beginner
        java.util.List<ScoreboardEntry> scores = config.getScores();
        assertEquals(4, scores.size());
        // The expected order puts the pairs with named players ahead of the machine-only pair,
        // with Ravi's new pair inserted before it.
        String[] expected = {"Asha-Human 1-0", "Asha-Machine: Beginner 0-1", "Ravi-Machine: Beginner 1-0",
                "Machine: Intermediate-Machine: Expert 1-0"};
        for (int i = 0; i < 4; i++) {
            ScoreboardEntry e = scores.get(i);
            assertEquals(expected[i], e.team1Str + "-" + e.team2Str + " " + e.wins1 + "-" + e.wins2);
        }
    }

    @Test
    public void portsAreCheckedKeptAndReset() {
        AlertDialog ports = open(R.id.button_port);
        EditText port = ports.findViewById(R.id.editPort);
        // 4446 is the default port before anything is saved.
        assertEquals("4446", port.getText().toString());
        port.setText("5000");
        ((RadioButton) ports.findViewById(R.id.radioButton2)).setChecked(true);
        press(ports, YES);

        ports = open(R.id.button_port);
        ((EditText) ports.findViewById(R.id.editPort)).setText("65534");
        press(ports, YES);
        // 65534 is outside 1025..65532, so the value is refused and the 5000 from the first dialog
        // stays in place.
        assertEquals("Port number should be between 1025 and 65532.", ShadowToast.getTextOfLatestToast());
        GameConfig kept = saved();
        assertEquals(5000, kept.startingPort);
        assertTrue(kept.useBluetooth);

        // The controller was paused by saved(), so the screen is resumed before it is used again.
        controller.resume();
        ports = open(R.id.button_port);
        assertEquals("5000", ((EditText) ports.findViewById(R.id.editPort)).getText().toString());
        assertTrue(((RadioButton) ports.findViewById(R.id.radioButton2)).isChecked());
        // Reset puts the port back to 4446 and clears the Bluetooth choice, but only pressing the
        // positive button keeps that.
        ports.findViewById(R.id.button_reset).performClick();
        press(ports, YES);
        GameConfig reset = saved();
        assertEquals(4446, reset.startingPort);
        assertFalse(reset.useBluetooth);
    }

    @Test
    public void withoutBluetoothTheBluetoothChoiceIsDisabled() {
        // With Bluetooth reported unsupported, the Bluetooth radio button is shown disabled.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        AlertDialog ports = open(R.id.button_port);
        assertFalse(ports.findViewById(R.id.radioButton2).isEnabled());
    }

    @Test
    public void soundIsMutedAndTheBarSetsTheVolume() {
        AlertDialog sound = open(R.id.button_sound);
        ((CheckBox) sound.findViewById(R.id.checkBox1)).setChecked(true);
        SeekBar bar = sound.findViewById(R.id.seekBar1);
        // The bar sets the music stream's volume at once, with no confirmation, so the
        // AudioManager already reads 3.
        bar.setProgress(3);
        AudioManager audio = (AudioManager) settings.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(saved().muted);
    }

    @Test
    public void viewSettingsToggleAndGoBackToDefaults() {
        AlertDialog view = open(R.id.button_view);
        Button scoreboard = view.findViewById(R.id.toggleButton0);
        assertEquals("Shown", scoreboard.getText().toString());
        // The scoreboard button cycles through three states, Shown, Hidden and Mini, and Mini is
        // saved as 2.
        scoreboard.performClick();
        assertEquals("Hidden", scoreboard.getText().toString());
        scoreboard.performClick();
        assertEquals("Mini", scoreboard.getText().toString());
        ((ToggleButton) view.findViewById(R.id.toggleButton2)).setChecked(false);
        ((ToggleButton) view.findViewById(R.id.toggleButton3)).setChecked(false);
        ((ToggleButton) view.findViewById(R.id.toggleButton4)).setChecked(false);
        ((ToggleButton) view.findViewById(R.id.toggleButton5)).setChecked(true);
        SeekBar width = view.findViewById(R.id.seekBar1);
        // The bar at its maximum gives a guiding width of 25, against the default of 20.
        width.setProgress(width.getMax());

        GameConfig changed = saved();
        assertEquals(2, changed.hideScoreboard);
        assertTrue(changed.hideArrow);
        assertTrue(changed.lockOrientation);
        assertFalse(changed.cameraFixability);
        assertTrue(changed.tableTop);
        assertEquals(25, changed.guidingWidth);

        controller.resume();
        view = open(R.id.button_view);
        // Defaults apply at once and are stored when saved() pauses the screen again.
        view.findViewById(R.id.buttonDefault).performClick();
        assertEquals("Shown", ((Button) view.findViewById(R.id.toggleButton0)).getText().toString());
        GameConfig defaults = saved();
        assertEquals(0, defaults.hideScoreboard);
        assertFalse(defaults.hideArrow);
        assertFalse(defaults.lockOrientation);
        assertTrue(defaults.cameraFixability);
        assertFalse(defaults.tableTop);
        assertEquals(20, defaults.guidingWidth);
    }
}
