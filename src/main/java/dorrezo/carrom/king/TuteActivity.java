/*
 * Runs a three-step tutorial on an OpenGL ES 2 board inside a fragment, with optional banner and
 * interstitial ads around it. onCreateView sets up the GL surface, a TuteRenderer and the button
 * listeners, but only when the device reports GLES 2. Each resume opens the database, loads
 * GameConfig and builds a new SoundThread and TuteEngine, and onPause closes and stops them, so
 * every resume starts from new objects. Next and Prev change tuteEngine.step, refresh the tip text
 * and replay the board through a camera sequence. Calls that may come from other threads reach the
 * views through runOnUiThread.
 */
package dorrezo.carrom.king;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ConfigurationInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import dorrezo.carrom.king.Ads.Ads_Static_Data;

public class TuteActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tute);
		
		// The banner is created only when ads are enabled. The layout must contain a LinearLayout
		// with id banner_container, or the cast or addView fails.
		if (Ads_Static_Data.is_Ads_Active){
		AdView adView = new AdView(this, Ads_Static_Data.FB_BANNER_PUB_ID, AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();
		}
	}


	public static class PlaceholderFragment extends Fragment implements View.OnClickListener{
		GameConfig gameConfig;
		GameSurfaceView mGLSurfaceView;
		TuteEngine tuteEngine;
		TuteRenderer renderer;
		SoundThread soundThread;
		TextView quickText;
		TextView titleText;
		TextView contentText;
		Button moreText;
		Thread cameraThread;
		private InterstitialAd interstitialAd;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_tute,
					container, false);
			mGLSurfaceView = (GameSurfaceView) rootView.findViewById(R.id.gl_surface_view);
			titleText = (TextView) rootView.findViewById(R.id.title_text);
			contentText = (TextView) rootView.findViewById(R.id.content_text);
			quickText = (TextView) rootView.findViewById(R.id.quick_text);
			moreText = (Button)rootView.findViewById(R.id.button_more_text);
			
			// Facebook Ads Interstitial Starts Here
			
			interstitialAd = new InterstitialAd(getContext(), Ads_Static_Data.FB_INTRESTITIAL_AD_PUB_ID2);

			// The Facebook interstitial object is built even when ads are off, so the null check
			// in onClick always passes. When ads are off it is never asked to load.
			if (Ads_Static_Data.is_Ads_Active){
			// load the ad
			interstitialAd.loadAd();

			//add listener
			
			try{
				interstitialAd.setAdListener(new InterstitialAdListener() {	
					@Override
					public void onLoggingImpression(Ad ad) {
					}
					
					@Override
					public void onInterstitialDisplayed(Ad ad) {
					}
					
					@Override
					public void onInterstitialDismissed(Ad ad) {
						// Loads a new ad right after a dismissal, so a later Next or Prev click
						// can show one.
						interstitialAd.loadAd();
						
					}
					
					@Override
					public void onError(Ad ad, AdError adError) {
						
					}
					
					@Override
					public void onAdLoaded(Ad ad) {
						
					}
					
					@Override
					public void onAdClicked(Ad ad) {
						
					}
				});
			}catch(Exception e)
			{
				
			}
			
			}
			
			// Facebook Ads Interstitial Ends Here		
			
			
			//admob interstitial starts here
			
			mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getContext());

			if (Ads_Static_Data.is_Ads_Active){
			try {
			// Set the ad unit ID for the interstitial ad
			mInterstitialAd.setAdUnitId(Ads_Static_Data.ADMOB_INTRESTITIAL_AD_PUB_ID2);
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {  }

				@Override
				public void onAdClosed() {
				// Each closed ad starts the next load, so an ad can be ready again for Skip,
				// Restart and More Text.
				requestNewInterstitial();
				}
				});
			// Begin loading your interstitial
			requestNewInterstitial();
			
			}catch(Exception e)
			{
				
			}
			//end admob interstitial
			}
			
			
			ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
			ConfigurationInfo gfxInfo = am.getDeviceConfigurationInfo();
			// reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 means ES
			// 2.0. A device that reports 0x30000 also passes.
			boolean supportsEs2 = gfxInfo.reqGlEsVersion >= 0x20000;
			if (supportsEs2){
				mGLSurfaceView.setEGLContextClientVersion(2);
				// Requests 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and
				// no stencil. The alpha channel and the TRANSLUCENT format let the board surface
				// show the layout behind it.
				mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
				mGLSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
				renderer = new TuteRenderer(this.getActivity());
				mGLSurfaceView.setRenderer(renderer);
				contentText.setMovementMethod(new ScrollingMovementMethod());
				// The button listeners are registered only on the GLES 2 path. That is the same
				// path on which secondaryOnResume creates tuteEngine, so the click handlers use
				// tuteEngine without a null check.
				rootView.findViewById(R.id.button_prev).setOnClickListener(this);
				rootView.findViewById(R.id.button_skip).setOnClickListener(this);
				rootView.findViewById(R.id.button_restart).setOnClickListener(this);
				rootView.findViewById(R.id.button_next).setOnClickListener(this);
				rootView.findViewById(R.id.button_more_text).setOnClickListener(this);
			}
			
			return rootView;
		}
		
		private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
		
		/**
		 * Builds and loads a new request each time. It runs once at setup and again after every
		 * closed ad.
		 */
		private void requestNewInterstitial() {
			 AdRequest adRequest = new AdRequest.Builder()
					 .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();

			 mInterstitialAd.loadAd(adRequest);
			}

		
		

		@Override
		public void onClick(View v) {
			// Next and Prev show the Facebook interstitial, while Skip, Restart and More Text show
			// the AdMob one. In every case the tutorial action runs first, and an ad is shown only
			// if it is already loaded.
			switch(v.getId())
			{
			case R.id.button_next: onClickNext(v); if (interstitialAd != null && interstitialAd.isAdLoaded()) {
				interstitialAd.show();
				} break;
			case R.id.button_prev: onClickPrev(v); if (interstitialAd != null && interstitialAd.isAdLoaded()) {
				interstitialAd.show();
				} break;
			case R.id.button_skip: onClickSkip(v); if (mInterstitialAd.isLoaded()) {
		          mInterstitialAd.show();
		       }break;
			case R.id.button_restart: onClickReplay(v); if (mInterstitialAd.isLoaded()) {
		          mInterstitialAd.show();
		       }break;
			case R.id.button_more_text: onClickText(v); if (mInterstitialAd.isLoaded()) {
		          mInterstitialAd.show();
		       }break;
			}
		}

		@Override
		public void onResume()
		{
			secondaryOnResume();
			
			// tuteEngine is assigned only on the GLES 2 path. Without GLES 2 it is still null
			// here, and there is no board to start.
			if (tuteEngine != null) tuteEngine.start();
		}
		
		
		
		@Override
		public void onPause()
		{
			super.onPause();
			// Without GLES 2 the board, the engine and the sounds were never started.
			if (tuteEngine != null) mGLSurfaceView.onPause();
			
			// The adapter is closed and the field set to null, so the next resume opens a new
			// adapter instead of reusing a closed one.
			if (dbAdapter != null) {dbAdapter.close();}
			dbAdapter = null;
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
			if (tuteEngine != null) tuteEngine.stop();
			
			if (soundThread != null) {
				soundThread.done = true;
				soundThread.release();
			}
			
			if (alertDialog != null)
			{
				try
				{
					// Any exception from dismiss is dropped, and the reference is cleared either
					// way, so a later pause does not touch this dialog again.
					alertDialog.dismiss();
				}
				catch (Exception e)
				{
					
				}
				alertDialog = null;
			}
		}
		
		boolean showAlert = true;
		AlertDialog alertDialog = null;
		
		CarromDbAdapter dbAdapter = null;
		
		void secondaryOnResume()
		{
			// onResume does not call super itself, so this call is what meets the fragment rule
			// that super.onResume() must run. Removing it makes the framework throw
			// SuperNotCalledException.
			super.onResume();
			
			dbAdapter = new CarromDbAdapter(getActivity());
			dbAdapter.open();
			
			gameConfig = new GameConfig(dbAdapter);
			gameConfig.loadConfigs();
			
			ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
			ConfigurationInfo gfxInfo = am.getDeviceConfigurationInfo();
			boolean supportsEs2 = gfxInfo.reqGlEsVersion >= 0x20000;
			if (supportsEs2){
				mGLSurfaceView.onResume();
				
				showText = false;
				contentText.setVisibility(View.INVISIBLE);
				
				soundThread = new SoundThread(getActivity(), gameConfig);
				
				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					    | WindowManager.LayoutParams.FLAG_FULLSCREEN);
				
				
				cameraThread = null;
				
				// A new engine is created on every resume. updateContent and updateButtons follow
				// it, so the title and text are refreshed for the new engine's step.
				tuteEngine = new TuteEngine(this, soundThread);
				updateContent();
				updateButtons();
				
				DisplayMetrics metrics = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
				try
				{
					        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)quickText.getLayoutParams();
					        // Raises the quick text by half the screen height: a display 1920
					        // pixels tall gives a bottom margin of 960 pixels. If the parent is
					        // not a RelativeLayout, the cast throws and the margin is skipped.
					        params.setMargins(0, 0, 0, metrics.heightPixels / 2);
				}
				catch (Exception e)
				{
				}
				
				alertDialog = null;
				showAlert = true;
			} else {				
				// Without GLES 2 only the error dialog appears, and tuteEngine stays null, which
				// onResume and onPause already check.
				showGraphicsError();
			}
		}
		
		
		void showGraphicsError()
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(
				"Unable to load the graphics in the game. Please retry restartintg the app. We apologize for the inconvenience!");
			builder.setPositiveButton(R.string.close, new NoOpClickListener());

			AlertDialog dialog = builder.create();
			dialog.show();
			Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			if (b != null) 
			{
				b.setBackgroundResource(R.drawable.dialog_button);
			}
		}
		
		public void onClickNext(View v)
		{
			// Steps run from 0 to 2. Pressing Next on the last step leaves the tutorial instead of
			// advancing.
			if (tuteEngine.step == 2)
			{
				showToast("There are no more tutorials. Continuing to the game");
				getActivity().finish();
			} else {
				tuteEngine.step++;
				if (cameraThread != null) 
				{
					try
					{
						cameraThread.join();
					}
					catch (InterruptedException e) {}
				}
				updateContent();
				quickText.setVisibility(View.INVISIBLE);
				
				cameraThread = new CameraBackwardThread();
				// Calling run() rather than start() runs the camera sequence on the current
				// thread. It therefore finishes before onClickNext returns, and the join above,
				// called on a thread that was never started, returns at once.
				cameraThread.run();
			}			
		}
		
		public void onClickPrev(View v)
		{ 
			// At step 0 Prev only shows a toast. Stepping back uses the forward camera sequence,
			// the counterpart of the backward sequence that Next uses.
			if (tuteEngine.step == 0)
			{
				showToast("There are no previous tutorial.");
			} else {
				tuteEngine.step--;
				if (cameraThread != null) 
				{
					try
					{
						cameraThread.join();
					}
					catch (InterruptedException e) {}
				}
				updateContent();
				quickText.setVisibility(View.INVISIBLE);
				
				cameraThread = new CameraForwardThread();
				cameraThread.run();
			}			
		}
		
		public void onClickSkip(View v) { getActivity().finish(); }
		public void onClickReplay(View v)
		{
			// showAlert is false only while the engine is stopped and prepared, and it is set true
			// again before play. The view argument is unused, so ReplayClickListener can pass
			// null.
			showAlert = false;
			tuteEngine.stop();
			tuteEngine.prepare();
			showAlert = true;
			tuteEngine.play();
		}
		
		boolean showText = false;
		
		public void onClickText(View v)
		{
			// Switches between the long content text and the short quick text, and updateButtons
			// applies the choice.
			showText = !showText;
			updateButtons();
		}
		
		void updateButtons()
		{
			if (showText)
			{
				contentText.setVisibility(View.VISIBLE);
				quickText.setVisibility(View.INVISIBLE);
				moreText.setText("Less Text");
				try
				{
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)moreText.getLayoutParams();
					// addRule changes the existing params in place. It moves the button below the
					// content text while that text is shown, and back below the title when it is
					// hidden.
					params.addRule(RelativeLayout.BELOW, R.id.content_text);
				}
				catch (Exception e)
				{
				}
			} else {
				contentText.setVisibility(View.INVISIBLE);
				quickText.setVisibility(View.VISIBLE);
				moreText.setText("More Text");
				try
				{
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)moreText.getLayoutParams();
					params.addRule(RelativeLayout.BELOW, R.id.title_text);
				}
				catch (Exception e)
				{
				}
			}
		}
		
		void setQuickMessage(final String message)
		{
			// Posts to the UI thread, so this method can be called from any thread. Any exception
			// from setText is dropped.
			getActivity().runOnUiThread(
			new Runnable() {
				@Override
				public void run() {
					try
					{
						quickText.setText(message);
					}
					catch (Exception e)
					{
						
					}
				}
			});
		}
		
		void showToast(String toast)
		{
			Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT).show();
		}
		
		private static class NoOpClickListener implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// no op
			}
		}
		
		void updateContent()
		{
			String content = "";
			// Maps steps 0, 1 and 2 to tips 1 to 3. For any other step the title keeps its old
			// text and the content is cleared.
			if (tuteEngine.step == 0)
			{
				titleText.setText("Tip (1/3) - Preparation");
				content = getResources().getString(R.string.tip1);
			} else if (tuteEngine.step == 1) {
				titleText.setText("Tip (2/3) - Shooting");
				content = getResources().getString(R.string.tip2);
			} else if (tuteEngine.step == 2) {
				titleText.setText("Tip (3/3) - Change View");
				content = getResources().getString(R.string.tip3);
			}
			contentText.setText(content);
		}
			
			void showFinishAlert()
			{
				// Posts the work, so the dialog is built on the UI thread whichever thread asks
				// for it.
				getActivity().runOnUiThread(new FinishAlertRunnable());
			}
				
		class FinishAlertRunnable implements Runnable
		{
			@Override
			public void run()
			{
				// Gets the activity through tuteEngine.fragment. The created dialog is kept in
				// alertDialog, so onPause can dismiss it.
				AlertDialog.Builder builder = new AlertDialog.Builder(tuteEngine.fragment.getActivity());
				
				builder.setMessage("Great!. Now Take me to the Game...");
				builder.setPositiveButton(R.string.togame, new GoToGameClickListener());
				builder.setNegativeButton(R.string.replay, new ReplayClickListener());

				try
				{
					alertDialog = builder.create();
					alertDialog.show();
					Button b = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
					if (b != null) {b.setBackgroundResource(R.drawable.dialog_button);}
					b = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
					if (b != null) {b.setBackgroundResource(R.drawable.dialog_button);}
				} catch (Exception e) {}
			}
			
			class GoToGameClickListener implements DialogInterface.OnClickListener {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					getActivity().finish();
				}
			}
			
			class ReplayClickListener implements DialogInterface.OnClickListener {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					onClickReplay(null);
				}
			}
		}
		
		class CameraBackwardThread extends Thread
		{
			@Override
			public void run()
			{
				// Stops the engine, moves the camera, prepares, resets the camera and then plays.
				// The quick text that onClickNext hid is shown again only after play returns.
				tuteEngine.stop();
				tuteEngine.moveCameraBackward();
				tuteEngine.prepare();
				tuteEngine.resetCameraBackward();
				tuteEngine.play();
				
				tuteEngine.fragment.getActivity().runOnUiThread(new ShowQuickTextRunnable());
			}
			
			class ShowQuickTextRunnable implements Runnable
			{
				@Override
				public void run()
				{
					quickText.setVisibility(View.VISIBLE);
				}
			}
		}
		
		class CameraForwardThread extends Thread
		{
			@Override
			public void run()
			{
				// Works like CameraBackwardThread but uses the forward camera calls, and it is run
				// by onClickPrev.
				tuteEngine.stop();
				tuteEngine.moveCameraForward();
				tuteEngine.prepare();
				tuteEngine.resetCameraForward();
				tuteEngine.play();
				
				tuteEngine.fragment.getActivity().runOnUiThread(new ShowQuickTextRunnable());
			}
			
			class ShowQuickTextRunnable implements Runnable
			{
				@Override
				public void run()
				{
					quickText.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
