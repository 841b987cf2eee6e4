/*
 * Shows a settings dialog for the game view and writes each change straight into the shared
 * GameConfig. When a game fragment or engine is given, the change is pushed on to it too, and
 * every use of those two is guarded against null. The constructor only builds the dialog. show()
 * displays it, sets each control from the current config and only then attaches listeners. Each
 * listener forwards to an onClick method that updates the config and shows a toast. resetToDefault
 * rewrites the config and then syncs the controls again.
 */
package dorrezo.carrom.king;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ToggleButton;

public class ViewSettings {
    Activity activity;
    GameConfig gameConfig;
    View customView;
    AlertDialog dialog;
    GameActivity.PlaceholderFragment gameActivity;
    GameEngine gameEngine;

    /**
     * Inflates dialog_view_settings and creates the dialog without showing it; no control has a
     * listener until show() runs.
     */
    public ViewSettings(Activity activity_, GameConfig gameConfig_,GameEngine gameEngine, GameActivity.PlaceholderFragment gameActivity) {
        activity = activity_;
        gameConfig = gameConfig_;
        this.gameEngine = gameEngine;
        this.gameActivity = gameActivity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
LayoutInflater inflater = activity.getLayoutInflater();
customView = inflater.inflate(R.layout.dialog_view_settings, null);
builder.setView(customView);

dialog = builder.create();
    };



    /**
     * Must follow construction. Controls are set from the config before their listeners are
     * attached, so on the first call those changes run no handlers and show no toasts.
     */
    public void show()
    {
        dialog.show();
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (button != null)
            button.setBackgroundResource(R.drawable.dialog_button);


        initToggleButtons();
        initAdjustWidth();
        final Button scoreboard = (Button) customView.findViewById(R.id.toggleButton0);
        final ToggleButton arrows = (ToggleButton) customView.findViewById(R.id.toggleButton2);
        final ToggleButton orientation  = (ToggleButton) customView.findViewById(R.id.toggleButton3);
        final ToggleButton camera  = (ToggleButton) customView.findViewById(R.id.toggleButton4);
        final Button buttonDefault = (Button) customView.findViewById(R.id.buttonDefault);
        final ToggleButton tableTop  = (ToggleButton) customView.findViewById(R.id.toggleButton5);

        // The scoreboard control is a plain button that cycles through three states, so it takes a
        // click listener rather than a checked-change listener.
        scoreboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewSettings.this.onClickScore(v,scoreboard);
            }
        });
        arrows.setOnCheckedChangeListener(new ArrowsCheckedListener());
        orientation.setOnCheckedChangeListener(new OrientationCheckedListener());
        camera.setOnCheckedChangeListener(new CameraCheckedListener());
        tableTop.setOnCheckedChangeListener(new TableTopCheckedListener());
        buttonDefault.setOnClickListener(new DefaultClickListener());

    }

    /**
     * Arrows and orientation are checked when their flag is false (arrows shown, orientation
     * unlocked), while camera and table-top are checked when their flag is true. The scoreboard
     * label follows hideScoreboard: 0 is Shown, 1 Hidden, 2 Mini, and any other value also reads
     * Shown.
     */
    void initToggleButtons()
    {
        final Button scoreboard = (Button) customView.findViewById(R.id.toggleButton0);
        final ToggleButton arrows = (ToggleButton) customView.findViewById(R.id.toggleButton2);
        final ToggleButton orientation  = (ToggleButton) customView.findViewById(R.id.toggleButton3);
        final ToggleButton camera  = (ToggleButton) customView.findViewById(R.id.toggleButton4);
        final ToggleButton tableTop  = (ToggleButton) customView.findViewById(R.id.toggleButton5);
        if (gameConfig.cameraFixability)
            camera.setChecked(true);
        else
            camera.setChecked(false);
        if (gameConfig.lockOrientation)
            orientation.setChecked(false);
        else
            orientation.setChecked(true);
        if (gameConfig.hideScoreboard==2)
            {
                scoreboard.setText("Mini");
            }
            else
        if (gameConfig.hideScoreboard==1) {
            scoreboard.setText("Hidden");
        }
        else
            scoreboard.setText("Shown");
        if (gameConfig.hideArrow)
            arrows.setChecked(false);
        else
            arrows.setChecked(true);

        if (gameConfig.tableTop)
            tableTop.setChecked(true);
        else
            tableTop.setChecked(false);

    }

    /**
     * Restores arrows shown, scoreboard shown, orientation unlocked, camera fixed, table-top off
     * and guiding width 20, then syncs the controls again. Once listeners are attached, every
     * toggle whose state changes fires its handler, which writes the matching value again and may
     * show its toast; the table-top handler also resets frontPlayer.
     */
    void resetToDefault()
    {
        gameConfig.hideArrow = false;
        if (gameActivity!=null)
        gameActivity.setArrowShowHide();
        gameConfig.hideScoreboard = 0;
        if (gameActivity!=null)
            gameActivity.setScoreboardShowHide();
        gameConfig.lockOrientation = false;
        if (gameActivity!=null)
            gameConfig.cameraFixability = true;
        else
            gameConfig.cameraFixability = true;

        // The engine keeps its own copy of the camera flag, so the value goes there as well as
        // into the config.
        if (gameEngine!=null)
            gameEngine.fixCamera = gameConfig.cameraFixability;
        gameConfig.tableTop = false;

        SeekBar seekbar = (SeekBar) customView.findViewById(R.id.seekBar1);
        gameConfig.guidingWidth = 20;
        // Width 20 maps to progress 5 on the 0 to 10 bar; if the progress changes and the bar's
        // listener is attached, it writes 5 + 15 = 20 back, so the width stays 20.
        seekbar.setProgress(gameConfig.guidingWidth - 15);
        adjustGudidingWidthRenderer();

        initToggleButtons();

    }

    /**
     * The toggle is checked when arrows are shown, so hideArrow stores the inverse, and the
     * fragment is told to apply it at once.
     */
    public void onClickArrows(View view,boolean isOn) {
        gameConfig.hideArrow = !isOn;
        if (gameActivity!=null)
            gameActivity.setArrowShowHide();

        if (gameConfig.hideArrow)
            Toast.makeText(activity, "Striker guiding arrows will be hidden in the game view.", Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(activity, "Striker guiding arrows will be shown in the game view.", Toast.LENGTH_SHORT).show();

    }
    public void onClickScore(View view,Button scoreboard) {
        // Cycles 0, 1, 2 and back to 0 (shown, hidden, mini); the modulo wraps 2 back to 0.
        gameConfig.hideScoreboard = (gameConfig.hideScoreboard+1)%3;
        if (gameActivity!=null){
            gameActivity.setScoreboardShowHide();
        }
        if (gameConfig.hideScoreboard==1) {
            scoreboard.setText("Hidden");
            Toast.makeText(activity, "Scoreboard will be hidden in the game view.", Toast.LENGTH_SHORT).show();
        }
        else
        if (gameConfig.hideScoreboard==2) {
            scoreboard.setText("Mini");
            Toast.makeText(activity, "Mini scoreboard will be shown in the game view.", Toast.LENGTH_SHORT).show();
        }
        else {
            scoreboard.setText("Shown");
            Toast.makeText(activity, "Scoreboard will be shown in the game view.", Toast.LENGTH_SHORT).show();
        }
    }
    public void onClickLockUnlock(View view,boolean isOn) {
        // Checked means unlocked, so the stored flag is the inverse; only the config is updated
        // here.
        gameConfig.lockOrientation = !isOn;
        if (gameConfig.lockOrientation)
            Toast.makeText(activity, "The board movements will be locked while aiming.", Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(activity, "The board movements will be unlocked while aiming.", Toast.LENGTH_SHORT).show();
        if (gameActivity!=null) {
        }
    }

    public void onClickCamera(View view, boolean isOn) {
        // When both playerTypes entries are 0, the case the message calls two human players, the
        // config and engine are left unchanged and only the toast is shown.
        if (gameEngine!=null && gameEngine.playerTypes[0]==0 && gameEngine.playerTypes[1]==0) {
            Toast.makeText(activity, "When both players are human players, camera will always be unfixed.", Toast.LENGTH_SHORT).show();

        }
        else {
            gameConfig.cameraFixability = isOn;
            if (gameConfig.cameraFixability)
                Toast.makeText(activity, "The camera will be fixed, when player's turn is changed.", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(activity, "The camera will be rotated, when player's turn is changed " +
                        "(when not in table-top mode).", Toast.LENGTH_SHORT).show();

            if (gameEngine != null)
                gameEngine.fixCamera = gameConfig.cameraFixability;
        }

    }

    /**
     * Any change of this toggle, on or off, also sets frontPlayer to 0.
     */
    public void onClickTableTop(View view, boolean isOn) {
        gameConfig.tableTop = isOn;

        if (gameConfig.tableTop)
            Toast.makeText(activity, "Table-top mode allows two players to play from two sides of the board. " +
                    "You can not tilt the board in this mode.", Toast.LENGTH_SHORT).show();
        gameConfig.frontPlayer = 0;// player 1 is in the front
    }
    /**
     * Divides the config width by 1000 for the renderer, so 20 becomes 0.02f; nothing is applied
     * until the fragment and its renderer both exist.
     */
    void adjustGudidingWidthRenderer()
    {
        if (gameActivity!=null && gameActivity.gameRenderer!=null)
            gameActivity.gameRenderer.arrowWidth = gameConfig.guidingWidth / 1000.0f;

    }
    /**
     * The bar runs from 0 to 10 and stands for widths 15 to 25, so a width of 18 shows as progress
     * 3; any exception here is printed, and the dialog still opens.
     */
    private void initAdjustWidth() {
        try {
            SeekBar sound = (SeekBar)customView.findViewById(R.id.seekBar1);
            sound.setMax(10);
            sound.setProgress(gameConfig.guidingWidth - 15);
            sound.setOnSeekBarChangeListener(new WidthSeekBarListener());
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    class WidthSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        public WidthSeekBarListener() {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // The inverse of the mapping in initAdjustWidth, so progress 7 gives width 22; it is
            // applied whether the change came from the user or from code.
            gameConfig.guidingWidth = progress + 15;
            adjustGudidingWidthRenderer();

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
    class DialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int id) {

        }
    }
    /**
     * Each checked-change listener below only forwards the new state to its matching onClick
     * method.
     */
    class ArrowsCheckedListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton view, boolean isOn) {

            onClickArrows(view, isOn);
        }
    }
    class OrientationCheckedListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton view, boolean isOn) {

            onClickLockUnlock(view, isOn);
        }
    }
    class CameraCheckedListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton view, boolean isOn) {

            onClickCamera(view, isOn);
        }
    }
    class TableTopCheckedListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton view, boolean isOn) {

            onClickTableTop(view, isOn);
        }
    }
    class DefaultClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            resetToDefault();
        }
    };
}
