/*
 * Shows a dialog of win tallies for team pairs. The constructor loads a GameConfig from the given
 * CarromDbAdapter and builds an AlertDialog from dialog_scoreboard. Its positive button opens
 * GameRecordsActivity, and its negative button only closes the dialog. show() displays the dialog,
 * styles both buttons, then fills the list from gameConfig.getScores() on every call. The list and
 * the empty-text view swap visibility depending on whether any entries came back.
 */
package dorrezo.carrom.king;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class Scoreboard {
    final GameConfig gameConfig;
    Activity activity;
    AlertDialog dialog;
    View customView;

    public Scoreboard(final Activity activity,CarromDbAdapter dbAdapter) {
        // Configs are loaded only here, once; each later show reads scores through this same
        // GameConfig.
        gameConfig = new GameConfig(dbAdapter);
        gameConfig.loadConfigs();
        this.activity=activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        customView = inflater.inflate(R.layout.dialog_scoreboard, null);
        builder.setView(customView);
        builder.setPositiveButton(R.string.game_records, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                activity.startActivity(new Intent(activity, GameRecordsActivity.class));
            }
        });

        // The empty listener is enough, because an AlertDialog button click dismisses the dialog
        // by default.
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }

        });
        dialog = builder.create();
    }

    public void show() {
        // Styling comes after show, and each button is null-checked, since getButton returns null
        // for a button that does not exist.
        dialog.show();
        Button btnPositive =dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if(btnPositive !=null)
            btnPositive.setBackgroundResource(R.drawable.dialog_button);
        btnPositive =dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if(btnPositive !=null)
            btnPositive.setBackgroundResource(R.drawable.dialog_button);

        ListView scoreboard = (ListView)customView.findViewById(R.id.list);
        TextView textEmpty = (TextView) customView.findViewById(R.id.empty);
        List<ScoreboardEntry> scores =gameConfig.getScores();
        // A new adapter is built on every show. With no entries the list is made INVISIBLE,
        // keeping its layout space, and the empty text shows instead.
        if(scores.size()>0){
            ScoreboardAdapter listAdapter = new ScoreboardAdapter(activity, R.layout.row_scoreboard, scores);
            scoreboard.setAdapter(listAdapter);
            scoreboard.setVisibility(View.VISIBLE);
            textEmpty.setVisibility(View.INVISIBLE);

        }else {
            scoreboard.setVisibility(View.INVISIBLE);
            textEmpty.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Binds each ScoreboardEntry to a row_scoreboard row with team labels and win counts.
     */
    private class ScoreboardAdapter extends ArrayAdapter<ScoreboardEntry> {

        private List<ScoreboardEntry> items;
        Context context;

        public ScoreboardAdapter(Context context, int textViewResourceId, List<ScoreboardEntry> items) {
            super(context, textViewResourceId, items);
            this.items = items;
            this.context=context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Reuses the recycled row when the list passes one and inflates a new row only when
            // convertView is null.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.row_scoreboard, null);
            }

            ScoreboardEntry scoreEntry = items.get(position);
            if (scoreEntry != null) {
                TextView team1 = (TextView) v.findViewById(R.id.team1);
                TextView team2 = (TextView) v.findViewById(R.id.team2);
                TextView wins1 = (TextView) v.findViewById(R.id.win1);
                TextView wins2 = (TextView) v.findViewById(R.id.win2);
                team1.setText(scoreEntry.team1Str);
                team2.setText(scoreEntry.team2Str);
                // Each wins column shows wins, then rwins in parentheses; for example, wins1 5 and
                // rwins1 2 show as "5 (2)".
                wins1.setText(scoreEntry.wins1 + " (" + scoreEntry.rwins1 + ")");
                wins2.setText(scoreEntry.wins2 + " (" + scoreEntry.rwins2 + ")");

            }

            return v;
        }
    }
}
