/*
 * Shows a sound settings dialog. Its seek bar sets the music stream volume directly through
 * AudioManager, and its checkbox toggles gameConfig.muted. The constructor builds the dialog.
 * show() displays it, links the volume bar to the stream's current and maximum volume, and links
 * the mute box to the config. Each change takes effect at once instead of waiting for the dialog
 * to close.
 */
package dorrezo.carrom.king;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

public class SoundSettings {
    Activity activity;
    GameConfig gameConfig;
    AlertDialog dialog;
    View customView;

    private AudioManager audioManager = null;
    private SeekBar volumeSeekbar = null;
    
    /**
     * Each progress change writes the bar's value as the new music stream volume. It passes flags
     * 0, so no system volume panel appears.
     */
    static class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    	AudioManager audioManager;
    	public VolumeSeekListener(AudioManager audioManager) {
    		this.audioManager = audioManager;
    	}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onProgressChanged(SeekBar seekBar, int arg1, boolean arg2) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,seekBar.getProgress(), 0);
		}
    }

    static class MuteCheckListener implements CompoundButton.OnCheckedChangeListener {
    	GameConfig gameConfig;
    	public  MuteCheckListener(GameConfig gameConfig) {
    		this.gameConfig = gameConfig;
    	}
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Changes only the in-memory config. It is stored when the caller saves the config, as
			// the settings fragment does in onPause.
			gameConfig.muted = isChecked;
		}
    	
    }
    
    /**
     * Does nothing on click, so closing is left to the dialog itself.
     */
    static class DismissListener implements DialogInterface.OnClickListener {
 
        public void onClick(DialogInterface dialog, int id) {
        }
    }

    public  SoundSettings(Activity activity,GameConfig gameConfig) {
        this.activity = activity;
        this.gameConfig = gameConfig;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        customView = activity.getLayoutInflater().inflate(R.layout.dialog_sound_settings, null);
        builder.setView(customView);
        dialog = builder.create();
    }
    public void show() {
        dialog.show();
        Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if(b != null) {
            b.setBackgroundResource(R.drawable.dialog_button);
        }
        // The hardware volume keys then adjust the music stream, the same stream the seek bar
        // controls.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        initVolumeControl();
        
        // The box is checked before its listener is attached, so the initial setChecked does not
        // write back to the config.
        final CheckBox muteBox = (CheckBox)customView.findViewById(R.id.checkBox1);
        muteBox.setChecked(gameConfig.muted);
        muteBox.setOnCheckedChangeListener(new MuteCheckListener(gameConfig));
    }
    
    private void initVolumeControl() {
        try {
        	volumeSeekbar = (SeekBar)customView.findViewById(R.id.seekBar1);
        	audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        	volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        	volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
 
        	// The listener is attached after the starting progress is set, so that first
        	// setProgress does not call setStreamVolume.
        	volumeSeekbar.setOnSeekBarChangeListener(new VolumeSeekListener(audioManager));
            
        } catch (Exception e) {
            // On failure the error is only logged, and the dialog stays open without a working
            // volume bar.
            e.printStackTrace();
        }
    }

}
