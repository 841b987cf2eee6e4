/*
 * Plays the board's collision sounds through a SoundPool. The constructor loads six clips and
 * records the music volume as a fraction. Each play method scales its volume from the impact
 * speed, enforces a minimum gap per sound using its time_ field, and does nothing while
 * gameConfig.muted is set. The time_ fields and skipped are shared by the play methods,
 * resetCounts() and run(). run() loops until done, and once loaded it replays at full recorded
 * volume each sound whose field is positive. release() frees the pool.
 */
package dorrezo.carrom.king;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

class SoundThread {
	private SoundPool soundPool;
	private int sound_d, sound_dwall, sound_dhole, sound_dpiece, sound_pwall, sound_phole;
	float volume;
	float piece_max_speed;
	long time_d, time_dwall, time_dhole, time_dpiece, time_pwall, time_phole;
	boolean done = false;
	boolean loaded = false;
	final long SOUND_TIMEOUT = 200L;  // don't play the same sound within this interval, (ms)
	final long SOUND_WALLTIMEOUT = 80L;  // don't play the same sound within this interval for wall bouncing, (ms)
	/**
	 * A speed equal to this value gives full volume in playDwall and playDhole, and the reference
	 * for piece sounds is derived from it.
	 */
	final float DISK_MAX_SPEED = 0.1089f;
 
	Activity activity;
	GameConfig gameConfig;
	
	/**
	 * Counts playDpiece calls turned away by the time gap since the last piece sound played.
	 */
	int skipped = 0; 
	SoundThread(Activity activity, GameConfig gameConfig) {
		done = false;
		this.activity = activity;
		this.gameConfig = gameConfig;

        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Up to 10 sounds can play at once, on the music stream that the sound settings bar also
        // controls.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new LoadCompleteListener());
        // load returns the sample ids that the play calls use. Loading runs asynchronously and
        // ends in LoadCompleteListener.
        sound_d = soundPool.load(activity, R.raw.board3_0, 1); // d
        sound_dwall = soundPool.load(activity, R.raw.board3_1, 1); // d - wall
        sound_dhole = soundPool.load(activity, R.raw.board3_2, 1); // d - hole
        sound_dpiece = soundPool.load(activity, R.raw.board3_3, 1); // d - piece
        sound_pwall = soundPool.load(activity, R.raw.board3_4, 1); // p - wall
        sound_phole = soundPool.load(activity, R.raw.board3_5, 1); // p - hole
        
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // A ratio taken once at construction, for example 9 of 15 gives 0.6. The shown code
        // assigns volume only here.
        volume = (float)(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) / (float)(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        
        // Works out to about 0.1089 / 0.6325 ≈ 0.1722.
        piece_max_speed = DISK_MAX_SPEED / (float)Math.sqrt(0.4f);
        resetCounts();
        try {
        	// Plays with left and right volume at 0.0, so nothing is heard, and any exception is
        	// ignored.
        	soundPool.play(sound_d, 0.0f, 0.0f, 1, 0, 1f);
        }catch(Exception ignored) {
        	
        }
	}
 
	class LoadCompleteListener implements SoundPool.OnLoadCompleteListener {
		public void onLoadComplete(SoundPool soundPool, int
				sampleId, int status) {
			// Set after the first completion of any sample, whatever its status.
			loaded = true;
		}
	}
	/**
	 * Frees the loaded sounds; a screen builds a new SoundThread when it resumes.
	 */
	void release() {
		soundPool.release();
	}
	/**
	 * Zeroing the fields lets the next call of each play method pass its gap check, because the
	 * current time minus 0 is far above both limits.
	 */
	void resetCounts() {
        time_d = 0;
        time_dwall = 0;
        time_dhole = 0;
        time_dpiece = 0;
        time_pwall = 0;
        time_phole = 0;
        skipped = 0;
	}
    void playD(float speed) {
    	try {
    		if (!gameConfig.muted) {
    	        long currentTime = System.currentTimeMillis(); 
    	        if (currentTime - time_d >= SOUND_TIMEOUT) {
    	        	// For example, volume 1.0 and speed 0.1089 give 0.4. Volume 0.5 and speed
    	        	// 0.002 give about 0.0037, which is below 0.01 and stays silent.
    	        	float newvolume = volume * speed/DISK_MAX_SPEED / 2.5f;  // make it quieter
    	        	if (newvolume > 0.01f)
    	        		soundPool.play(sound_d, newvolume, newvolume, 1, 0, 1f);
    	            // Updated even when nothing played, so a silent hit still blocks this sound
    	            // for 200 ms.
    	            time_d = currentTime;
    	        }
    	    }
    	} catch (Exception e) {
    	}
    }
    void playDwall(float speed) {
    	try {
    		if (!gameConfig.muted) {
    	        long currentTime = System.currentTimeMillis(); 
    	        if (currentTime - time_dwall >= SOUND_WALLTIMEOUT) {
    	        	// This volume has no cap. At volume 1.0, a speed of 0.05445 gives 0.5, and the
    	        	// gap is only 80 ms.
    	        	float newvolume = volume * speed/DISK_MAX_SPEED;
    	        	if (newvolume > 0.01f)
    	        		soundPool.play(sound_dwall, newvolume, newvolume, 1, 0, 1f);
    	            time_dwall = currentTime;
    	        }
    	    }
    	} catch (Exception e) {
    	}
    }
    void playDhole(float speed) {
    	try {
    		if (!gameConfig.muted) {
    	        long currentTime = System.currentTimeMillis(); 
    	        if (currentTime - time_dhole >= SOUND_TIMEOUT) {
    	        	// Kept between half and all of volume. Volume 0.8 and speed 0.02 give about
    	        	// 0.147, which is raised to 0.4.
    	        	float newvolume = volume * speed/DISK_MAX_SPEED;
    	        	if (newvolume > volume)
    	        		newvolume = volume; // at most the current volume
    	        	if (newvolume < volume/2.0f)
    	        		newvolume = volume / 2.0f;  // at least half the volume
    	        	if (newvolume > 0.01f)
    	        		soundPool.play(sound_dhole, newvolume, newvolume, 1, 0, 1f);
    	            time_dhole = currentTime;
    	        }
    	    }
    	} catch (Exception e) {
    	}
    }
    void playDpiece(float speed, float factorVar) {
    	try {
    		if (!gameConfig.muted)  {
    	        long currentTime = System.currentTimeMillis(); 
    	        // After 40 skipped calls in a row it plays anyway.
    	        if (currentTime - time_dpiece >= SOUND_TIMEOUT || skipped >= 40) {
    	        	// Speed 0.1722 with factorVar 0.5 gives volume × 1 × 2 × 0.5, which is exactly
    	        	// volume. Anything louder is capped.
    	        	float newvolume = volume * speed/piece_max_speed * 2.0f * factorVar;
    	        	if (newvolume > volume)
    	        		newvolume = volume; // at most the current volume
    	        	if (newvolume > 0.01f)
    	        		soundPool.play(sound_dpiece, newvolume, newvolume, 1, 0, 1f);
    	            time_dpiece = currentTime;
    	            skipped = 0;
    	        } else 
    	        	skipped += 1;
    	    }
    	} catch (Exception e) {
    	}
    }
    void playPwall(float speed) {
    	try {
    		if (!gameConfig.muted) {
    	        long currentTime = System.currentTimeMillis(); 
    	        if (currentTime - time_pwall >= SOUND_WALLTIMEOUT) {
    	        	// A piece at piece_max_speed hitting a wall plays at half volume.
    	        	float newvolume = volume * speed/piece_max_speed / 2.0f;   // make it quieter
    	        	if (newvolume > volume)
    	        		newvolume = volume; // at most the current volume
    	        	if (newvolume > 0.01f)
    	        		soundPool.play(sound_pwall, newvolume, newvolume, 1, 0, 1f);
    	            time_pwall = currentTime;
    	        }
    	    }
    	} catch (Exception e) {
    	}
    }
    void playPhole(float speed) {
    	try {
    		if (!gameConfig.muted) {
    	        long currentTime = System.currentTimeMillis(); 
    	        if (currentTime - time_phole >= SOUND_TIMEOUT) {
    	        	// Kept between volume/2 and volume, as in playDhole, but measured against the
    	        	// piece reference speed.
    	        	float newvolume = volume * speed/piece_max_speed;
    	        	if (newvolume > volume)
    	        		newvolume = volume; // at most the current volume
    	        	if (newvolume < volume/2.0f)
    	        		newvolume = volume / 2.0f;;  // at least half the volume
    	        	if (newvolume > 0.01f)
    	        		soundPool.play(sound_phole, newvolume, newvolume, 1, 0, 1f);
    	            time_phole = currentTime;
    	        }
    	    }
    	} catch (Exception e) {
    	}
    }
 
    public void run() {
    	while (!done) {
    		// Nothing plays, and the 50 ms pause is skipped, until loaded is true.
    		if (loaded) {
    			try {
	    	        if (time_dwall > 0L) {
	    	        	soundPool.play(sound_dwall, volume, volume, 1, 0, 1f);
	    	        	time_dwall = 0;
	    	        }
	    	        if (time_dhole > 0L) {
	    	        	soundPool.play(sound_dhole, volume, volume, 1, 0, 1f);
	    	        	time_dhole = 0;
	    	        }
	    	        if (time_dpiece > 0L) {
	    	        	soundPool.play(sound_dpiece, volume, volume, 1, 0, 1f);
	    	        	// Clamped to 9 and then reduced by 1 each pass, so a positive time_dpiece
	    	        	// replays the piece sound on 9 passes in a row. The other sounds play once
	    	        	// and are cleared.
	    	        	if (time_dpiece > 9L) time_dpiece = 9L;
	    	        	time_dpiece -= 1L;
	    	        }
	    	        if (time_pwall > 0L) {
	    	        	soundPool.play(sound_pwall, volume, volume, 1, 0, 1f);
	    	        	time_pwall = 0;
	    	        }
	    	        if (time_phole > 0L) {
	    	        	soundPool.play(sound_phole, volume, volume, 1, 0, 1f);
	    	        	time_phole = 0;
	    	        }
    			} catch (Exception e) {
    				// Any play failure zeroes all time fields and skipped, which stops any pending
    				// replays.
    				resetCounts();
    			}

	    		// wait 50ms
	    		try {
	    			Thread.sleep(50);
	    		} catch (Exception e) {
	    		}
    		}
    	}
    }
}
