/*
 * Checks the main menu's scoreboard dialog, both empty and seeded, and the game-records screen
 * that its positive button opens. Settings are seeded through Screens.config and records go
 * straight into ScoreBoardDbAdapter before the menu opens, so the dialog has them to show. Each
 * screen is reached by pressing a button and letting the UI thread idle, then read row by row
 * through its list adapter.
 */
package dorrezo.carrom.king;

import static dorrezo.carrom.king.Screens.YES;
import static dorrezo.carrom.king.Screens.config;
import static dorrezo.carrom.king.Screens.dialog;
import static dorrezo.carrom.king.Screens.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The scoreboard dialog and the game records screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoresTest {

    /**
     * Reads a TextView inside a list row by id; the cast throws if the id names another kind of
     * view.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void scoreboardIsEmptyBeforeAnyGame() {
        GameSelectorActivity menu = MenuTest.openMenu().get();
        press(menu, R.id.button_scorecard);
        AlertDialog scores = dialog();
        assertEquals(View.VISIBLE, scores.findViewById(R.id.empty).getVisibility());
        assertEquals(View.INVISIBLE, scores.findViewById(R.id.list).getVisibility());
    }

    @Test
    public void scoreboardShowsEachPairAndOpensTheRecords() {
        // Going by the comments in SettingsTest, a negative index is the human or a machine level
        // (-2 Beginner, -3 Intermediate, -4 Expert) and false means the second side won. Here Asha
        // beats Beginner twice and loses once, and Expert beats Intermediate.
        config(c -> {
            c.addPlayer("Asha", 0);
            c.addGame(0, -2, true, 0);
            c.addGame(-2, 0, true, 1);
            c.addGame(0, -2, true, 2);
            c.addGame(-3, -4, false, 1);
        });
        // Records are kept apart from the settings. One is dated at the epoch and one now, so
        // their order can be checked.
        ScoreBoardDbAdapter records = new ScoreBoardDbAdapter(RuntimeEnvironment.getApplication()).open();
        records.createEntry(new Date(0), new Date(0), "Asha", "Machine: Beginner", 2, 1);
        records.createEntry(new Date(), new Date(), "Machine: Expert", "Machine: Intermediate", 1, 0);
        records.close();

        GameSelectorActivity menu = MenuTest.openMenu().get();
        press(menu, R.id.button_scorecard);
        AlertDialog scores = dialog();
        ListView list = scores.findViewById(R.id.list);
        assertEquals(View.INVISIBLE, scores.findViewById(R.id.empty).getVisibility());
        ListAdapter rows = list.getAdapter();
        // Four games fall into two pairs, so there are two rows.
        assertEquals(2, rows.getCount());
        View first = rows.getView(0, null, list);
        assertEquals("Asha", text(first, R.id.team1));
        assertEquals("2 (1)", text(first, R.id.win1));
        assertEquals("Machine: Beginner", text(first, R.id.team2));
        assertEquals("1 (0)", text(first, R.id.win2));
        View second = rows.getView(1, null, list);
        // The pair's sides keep the order of addGame(-3, -4, ...), so Intermediate is team1 even
        // though it lost.
        assertEquals("Machine: Intermediate", text(second, R.id.team1));
        assertEquals("0 (0)", text(second, R.id.win1));
        assertEquals("1 (1)", text(second, R.id.win2));

        press(scores, YES);
        // Robolectric only records the intent, so the test builds GameRecordsActivity from it
        // itself.
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(GameRecordsActivity.class.getName(), next.getComponent().getClassName());
        GameRecordsActivity screen = Robolectric.buildActivity(GameRecordsActivity.class, next).setup().get();
        ListView boards = screen.findViewById(android.R.id.list);
        assertEquals(2, boards.getAdapter().getCount());
        // Records list newest first: the entry made now comes before the epoch one.
        View newest = boards.getAdapter().getView(0, null, boards);
        assertEquals(new SimpleDateFormat("MM/dd/yy").format(new Date()), text(newest, R.id.textView1));
        assertEquals("Machine: Expert (1)", text(newest, R.id.textView2));
        assertEquals("Machine: Intermediate (0)", text(newest, R.id.textView3));
        assertEquals("Asha (2)", text(boards.getAdapter().getView(1, null, boards), R.id.textView2));

        press(screen, R.id.button_back);
        assertTrue(screen.isFinishing());
    }
}
