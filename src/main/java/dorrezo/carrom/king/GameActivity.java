/*
 * Runs a carrom game screen: an activity hosts a fragment that ties an OpenGL surface, touch and
 * pinch input, a button panel, a score panel and a results overlay to a GameEngine, and links to a
 * network peer over TCP or Bluetooth. onResume builds the config, databases, sound thread and
 * engine and then starts one background socket thread, while onPause saves the config and tears
 * all of it down, setting doneSockets first so that thread's loops end. Peer messages are strings
 * of the form "n|body": sendOutMessage numbers them and recieveInMessage accepts them only in
 * order, handing each body to the engine's network player. The restart, new and quick-tutorial
 * buttons may show an interstitial ad first and then replay the chosen action when the ad closes.
 */
package dorrezo.carrom.king;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.adsCommon.StartAppAd;

import dorrezo.carrom.king.Ads.Ads_Static_Data;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Holds the game fragment and routes the back key to it first.
 */
public class GameActivity extends FragmentActivity {
	/**
	 * Set by the fragment's onCreateView only when the device supports OpenGL ES 2, so back
	 * presses reach the fragment only in that case.
	 */
	PlaceholderFragment childFragment = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);
	}

	@Override
	public void onBackPressed() {
		try {
			if (childFragment != null) {
				if (!childFragment.onBackPressed()) {
					super.onBackPressed();
				}
			} else {
				super.onBackPressed();
			}
		} catch (Exception e) {
			super.onBackPressed();
		}
	}

	/**
	 * Owns the whole game session, with view lookups, lifecycle, button handling, touch routing
	 * and the socket thread, and is passed to GameEngine so the engine can call back into its
	 * score panel, labels and sockets.
	 */
	public static class PlaceholderFragment extends Fragment implements
			View.OnClickListener {

		BluetoothServerSocket btserverSocket = null;
		BluetoothSocket btsocket = null;
		boolean controllerReadyToGo = true;
		CarromDbAdapter dbAdapter = null;
		/**
		 * Set true by onPause so every connect, accept and read loop on the socket thread stops
		 * retrying; startSockets clears it again.
		 */
		boolean doneSockets = false;
		GameEngine engine;
		GameConfig gameConfig = null;
		/**
		 * True while the settings buttons are visible, and read by the hide/show button and by
		 * onBackPressed.
		 */
		boolean hideShowStatus = false;
		ObjectInputStream inputStream = null;
		AlertDialog myProgressDialog;
		/**
		 * Number of the last message sent; sendOutMessage increments it before writing, so the
		 * first message after a reset goes out as "1|...".
		 */
		int msgCounter = 0;
		// the number of the last message taken from the other side, which numbers its own
		int receivedCounter = 0;
		ObjectOutputStream outputStream = null;
		/**
		 * Offset added to gameConfig.startingPort for the game connection, so a startingPort of
		 * 5000 gives port 5002 on both host and client.
		 */
		static final int PORT_DIFF = 2;
		GameRenderer gameRenderer;
		Random generator;
		ScaleGestureDetector scaleGestureDetector;
		ScoreBoardDbAdapter scoreDbAdapter = null;
		ServerSocket serverSocket = null;
		/**
		 * True while the results overlay is up; touch input and the hide/show button are ignored
		 * during that time.
		 */
		boolean showResults = false;
		/**
		 * True only when onResume started the engine, sound thread and sockets, which tells
		 * onPause whether there is anything to stop beyond the config database.
		 */
		boolean thingsLoaded;
		SoundThread soundThread;
		Socket socket = null;
		/**
		 * The thread running the current connection loop; each new loop joins the previous one
		 * before touching the sockets.
		 */
		Thread socketThread = null;

		// UI Vars
		ImageView redView1;
		ImageView redView2;
		ImageView leftArrowView;
		ImageView rightArrowView;
		TextView whiteScoreView;
		TextView blackScoreView;
		TextView player1Label;
		TextView player2Label;

		RelativeLayout player1Score;
		RelativeLayout player2Score;
		RelativeLayout buttonLayout;

		Button hideShowButton;
		Button restartButton;
		Button newButton;
		Button quickButton;

		Button soundButton;
		Button tuteButton;
		Button viewButton;

		private AdView mAdView;

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_game, container,
					false);
			mGLSurfaceView = (GameSurfaceView) rootView
					.findViewById(R.id.gl_surface_view);

			whiteScoreView = (TextView) rootView
					.findViewById(R.id.player1Whites);
			blackScoreView = (TextView) rootView
					.findViewById(R.id.player2Blacks);
			redView1 = (ImageView) rootView.findViewById(R.id.image1Red);
			redView2 = (ImageView) rootView.findViewById(R.id.image2Red);

			leftArrowView = (ImageView) rootView
					.findViewById(R.id.imageLeftArrow);
			rightArrowView = (ImageView) rootView
					.findViewById(R.id.imageRightArrow);

			player1Label = (TextView) rootView.findViewById(R.id.player1Label);
			player2Label = (TextView) rootView.findViewById(R.id.player2Label);
			// The Facebook interstitial is created even when ads are off, so the null checks in
			// onClick pass and isAdLoaded simply stays false.
			interstitialAd = new com.facebook.ads.InterstitialAd(getContext(),
					Ads_Static_Data.FB_INTRESTITIAL_AD_PUB_ID2);

			if (Ads_Static_Data.is_Ads_Active == true) {
				interstitialAd.loadAd();

				try {
					interstitialAd
							.setAdListener(new com.facebook.ads.InterstitialAdListener() {

								@Override
								public void onError(Ad ad, AdError adError) {
								}

								@Override
								public void onAdLoaded(Ad ad) {
								}

								@Override
								public void onAdClicked(Ad ad) {
								}

								@Override
								public void onInterstitialDisplayed(Ad ad) {
								}

								@Override
								public void onInterstitialDismissed(Ad ad) {
									if (fbadd_id == 0) {
										onClickRestart(viewnew);
									} else if (fbadd_id == 1) {
										onClickQuick(viewnew);

									} else if (fbadd_id == 2) {

									} else if (fbadd_id == 3) {

									}
									interstitialAd.loadAd();
								}

								@Override
								public void onLoggingImpression(Ad ad) {
								}
							});
				} catch (Exception e) {
				}
			}

			// Google Ads
			mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(
					getContext());

			if (Ads_Static_Data.is_Ads_Active == true) {
				try {
					mInterstitialAd
							.setAdUnitId(Ads_Static_Data.ADMOB_INTRESTITIAL_AD_PUB_ID2);
					mInterstitialAd
							.setAdListener(new com.google.android.gms.ads.AdListener() {
								@Override
								@SuppressLint("NewApi")
								public void onAdClosed() {
									// Replays the held-back action after the Google interstitial
									// closes: 0 restarts, 1 opens a new board and 2 opens the
									// quick tutorial, and then a new ad is requested.
									if (googleadd_id == 0) {
										onClickRestart(viewnew);
									} else if (googleadd_id == 1) {
										onClickNew(viewnew);
									} else if (googleadd_id == 2) {
										onClickQuick(viewnew);

									} else if (googleadd_id == 3) {

									}
									requestNewInterstitial();
								}

								@Override
								public void onAdLoaded()

								{
								}

							});
					requestNewInterstitial();

				} catch (Exception e) {
				}
			}

			boolean supportsEs2 = false;
			final ActivityManager activityManager = (ActivityManager) getActivity()
					.getSystemService(Context.ACTIVITY_SERVICE);
			final ConfigurationInfo configurationInfo = activityManager
					.getDeviceConfigurationInfo();
			// reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 means OpenGL
			// ES 2.0 or later.
			supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;

			// Without ES 2 the renderer, touch listener and button listeners are never attached;
			// onResume then shows the graphics error and does not start the engine.
			if (supportsEs2) {

				mGLSurfaceView.setEGLContextClientVersion(2);
				// Asks for 8-bit RGBA with a 16-bit depth buffer and no stencil, and the
				// translucent surface format matches the alpha channel.
				mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
				mGLSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
				gameRenderer = new GameRenderer(getActivity());
				mGLSurfaceView.setRenderer(gameRenderer);

				FrameLayout glayout = (FrameLayout) rootView
						.findViewById(R.id.frameLayout);
				// Touches go to the frame that wraps the GL surface, and onFrameTouchEvent always
				// returns true, so this frame uses every event.
				glayout.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return onFrameTouchEvent(event);

					}
				});

				rootView.findViewById(R.id.button_hide_show)
						.setOnClickListener(this);
				rootView.findViewById(R.id.button_restart)
						.setOnClickListener(this);
				rootView.findViewById(R.id.button_new).setOnClickListener(this);
				rootView.findViewById(R.id.button_view)
						.setOnClickListener(this);
				rootView.findViewById(R.id.button_sound).setOnClickListener(
						this);
				rootView.findViewById(R.id.button_tutorial).setOnClickListener(
						this);
				rootView.findViewById(R.id.button_quick).setOnClickListener(
						this);

				rootView.findViewById(R.id.buttonNextGame).setOnClickListener(
						this);
				rootView.findViewById(R.id.buttonNewBoard)
						.setOnClickListener(this);

				((GameActivity) getActivity()).childFragment = this;

			}
			return rootView;
		}

		private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

		private int fbadd_id;
		private int googleadd_id;

		private com.facebook.ads.InterstitialAd interstitialAd;

		/**
		 * Builds a fresh request each time, because an interstitial is loaded again after every
		 * close.
		 */
		private void requestNewInterstitial() {
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
					.build();

			mInterstitialAd.loadAd(adRequest);
		}

		private View viewnew;

		/**
		 * Stores the clicked view so that the ad-close listeners can pass it to the replayed
		 * handler later.
		 */
		public void onClick(View v) {

			viewnew = v;
			switch (v.getId()) {
			case R.id.button_hide_show:
				onClickHideShow(v);
				break;
			case R.id.button_restart:

				// Restart tries the Facebook ad first and then the Google ad, and only when
				// neither is loaded does it restart at once, followed by a StartApp ad.
				fbadd_id = 0;
				if (interstitialAd != null && interstitialAd.isAdLoaded()) {
					interstitialAd.show();
				} else if (mInterstitialAd != null
						&& mInterstitialAd.isLoaded()) {
					googleadd_id = 0;
					mInterstitialAd.show();
				} else {
					onClickRestart(v);

					if (Ads_Static_Data.START_APP_ID != "") {
						StartAppAd.showAd(getContext());
					}
				}
				break;

			case R.id.button_new:

				// The new-board action uses only the Google interstitial, so its replay code is
				// set before the check.
				googleadd_id = 1;
				if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();
				} else {
					onClickNew(v);
					if (Ads_Static_Data.START_APP_ID != "") {
						StartAppAd.showAd(getContext());
					}

				}
				break;

			case R.id.button_quick:
				// Quick uses code 1 on the Facebook path and code 2 on the Google path, because
				// the two listeners number their actions differently.
				fbadd_id = 1;

				if (interstitialAd != null && interstitialAd.isAdLoaded()) {

					interstitialAd.show();

				} else if (mInterstitialAd != null
						&& mInterstitialAd.isLoaded()) {

					googleadd_id = 2;
					mInterstitialAd.show();
				} else {
					onClickQuick(v);
					if (Ads_Static_Data.START_APP_ID != "") {
						StartAppAd.showAd(getContext());
					}
				}
				break;
			case R.id.button_sound:
				onClickSound(v);
				if (Ads_Static_Data.START_APP_ID != "") {
					StartAppAd.showAd(getContext());
				}
				break;
			case R.id.button_view:
				onClickView(v);
				break;

			case R.id.button_tutorial:
				onClickTutorial(v);
				break;
			case R.id.buttonNextGame:
				onClickNextGame(v);
				break;
			case R.id.buttonNewBoard:
				onClickNewBoard(v);
				break;

			}
		}

		@Override
		public void onResume() {
			super.onResume();

			// The overlay and buttons are reset before anything else, because initPrimaryButtons
			// looks up the button views that hideButtons and later code use.
			showResults = false;

			initPrimaryButtons();
			hideResultsBox();
			dbAdapter = new CarromDbAdapter(getActivity());
			dbAdapter.open();

			gameConfig = new GameConfig(dbAdapter);
			gameConfig.loadConfigs();

			boolean supportsEs2 = false;
			final ActivityManager activityManager = (ActivityManager) getActivity()
					.getSystemService(Context.ACTIVITY_SERVICE);
			final ConfigurationInfo configurationInfo = activityManager
					.getDeviceConfigurationInfo();
			supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;

			if (!supportsEs2) {
				showGraphicsError();
				thingsLoaded = false;
			} else {

				// On the very first run the flag is cleared and the quick tutorial opens instead
				// of a game; onPause saves the cleared flag, so the next resume starts the game.
				if (gameConfig.veryFirstTime) {
					gameConfig.veryFirstTime = false;
					thingsLoaded = false;
					startActivity(new Intent(getActivity(),
							QuickTuteActivity.class));

				} else {
					scoreDbAdapter = new ScoreBoardDbAdapter(getActivity());
					scoreDbAdapter.open();

					// Everything below depends on ES 2 being present and on the tutorial having
					// already been seen.
					hideShowStatus = false;
					thingsLoaded = true;
					mGLSurfaceView.onResume();
					getActivity().getWindow().addFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN
									| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

					scaleGestureDetector = new ScaleGestureDetector(
							getActivity(), new GameScaleGuestureListener(this));

					initPlayerLabels();
					initButtons();

					// Seeds the generator used by sleepRandomeTime for reconnect delays.
					generator = new Random(System.currentTimeMillis());
					soundThread = new SoundThread(getActivity(), gameConfig);

					controllerReadyToGo = true;
					// The engine must exist before startSockets, which reads engine.networkPlayer,
					// and the counters are reset so a new connection starts numbering from 1.
					engine = new GameEngine(this, gameRenderer, getResources()
							.getDisplayMetrics().density, dbAdapter,
							gameConfig, soundThread);
					engine.start();

					doneSockets = false;
					msgCounter = 0;
					receivedCounter = 0;
					startSockets();
				}
			}

		}

		@Override
		public void onPause() {
			super.onPause();
			// The config is saved on every pause, including the first-run path where nothing else
			// was started.
			gameConfig.saveConfigs();
			if (thingsLoaded) {

				mGLSurfaceView.onPause();
				// doneSockets is set before the sockets are closed, so the read that fails when
				// they close ends the loops instead of starting a reconnect.
				doneSockets = true;
				soundThread.done = true;
				getActivity().getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

				closeSockets();
				try {
					// Closing the listening sockets makes a blocked accept() throw, which lets the
					// socket thread see doneSockets and exit.
					if (serverSocket != null) {
						serverSocket.close();
					}
					if (btserverSocket != null) {
						btserverSocket.close();
					}
				} catch (IOException e) {
				}
				engine.stop();
				engine = null;
				soundThread.release();

				if (dbAdapter != null) {
					dbAdapter.close();
				}
				dbAdapter = null;
				if (scoreDbAdapter != null) {
					scoreDbAdapter.close();
				}
				scoreDbAdapter = null;
			} else {
				if (dbAdapter != null) {
					dbAdapter.close();
				}
				dbAdapter = null;
			}
		}

		/**
		 * Hides both the dim overlay and the results scroll view; showResultsBox shows them again
		 * and also collapses the button panel.
		 */
		void hideResultsBox() {
			showResults = false;
			RelativeLayout rl = (RelativeLayout) getView().findViewById(
					R.id.overlay_layout);
			rl.setVisibility(View.INVISIBLE);

			ScrollView sv = (ScrollView) getView().findViewById(
					R.id.result_layout);
			sv.setVisibility(View.INVISIBLE);

			try {
				rl.invalidate();
				sv.invalidate();
			} catch (Exception e) {
			}

		}

		void showResultsBox() {
			showResults = true;
			RelativeLayout rl = (RelativeLayout) getView().findViewById(
					R.id.overlay_layout);
			rl.setVisibility(View.VISIBLE);

			ScrollView sv = (ScrollView) getView().findViewById(
					R.id.result_layout);
			sv.setVisibility(View.VISIBLE);
			hideButtons();
			try {
				rl.invalidate();
				sv.invalidate();
			} catch (Exception e) {
			}
		}

		/**
		 * Starts the next round on the same board: saved pieces are dropped, the players swap, and
		 * the engine starts again.
		 */
		public void onClickNextGame(View v) {
			engine.unsavePieces();
			engine.swapPlayers();
			// The peer is told who breaks next: 1 normally, or 0 when local player 0 is the
			// network player. It goes out as "20#1" or "20#0", and a failed send drops the
			// connection.
			int nextPlayer = 1;
			if (engine.gameConfig.getPlayerType(0) == GameEngine.NETWORK_PLAYER_TYPE) {
				nextPlayer = 0;
			}
			engine.gameFragment.initPlayerLabels();
			engine.start();
			System.gc();
			if (engine.gameConfig.isPlayingNetwok
					&& engine.gameFragment.outputStream != null) {
				try {
					engine.gameFragment.sendOutMessage("20#" + nextPlayer);
				} catch (Exception e) {
					engine.gameFragment.closeSockets();
				}
			}
			hideResultsBox();
		}

		public void onClickNewBoard(View v) {
			engine.gameFragment.onClickNew(v);
		}

		/**
		 * Shown from onResume when the device lacks OpenGL ES 2; the close button only dismisses
		 * the dialog.
		 */
		void showGraphicsError() {
			AlertDialog.Builder builder = new AlertDialog.Builder((getActivity()));
			builder.setMessage("Unable to load the graphics in the game. Please retry restartintg the app. We apologize for the inconvenience!");
			builder.setPositiveButton(R.string.close,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
						}
					});
			AlertDialog alertdialog = builder.create();
			alertdialog.show();
			Button btnPositive = alertdialog
					.getButton(AlertDialog.BUTTON_POSITIVE);
			if (btnPositive != null) {
				btnPositive.setBackgroundResource(R.drawable.dialog_button);
			}

		}

		/**
		 * With one pointer, or while aiming, down, up and move go to the engine as pointer 0. A
		 * second finger while aiming rotates through pointer index 1, and other multi-finger cases
		 * end the aim and feed the pinch detector. Any exception is swallowed and the event is
		 * still used.
		 */
		public boolean onFrameTouchEvent(MotionEvent event) {
			boolean flip = false;
			try {
				if (!showResults) {
					if (event.getPointerCount() == 1 || gameRenderer.readyToShoot) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							engine.onDown(event.getX(), event.getY());
						}
						if (event.getAction() == MotionEvent.ACTION_UP) {
							engine.onUp(event.getX(), event.getY(), 0, true);
						}
						if (event.getPointerCount() <= 2
								&& event.getAction() == MotionEvent.ACTION_MOVE) {
							engine.onMove(event.getX(), event.getY(), 0);
						}
					}

					// When the orientation lock is on, the two-finger rotation branch is turned
					// off.
					flip = (engine.gameConfig != null && engine.gameConfig.lockOrientation);

					// Rotation
					if (gameRenderer.readyToShoot == true
							&& event.getPointerCount() == 2
							&& engine.automatic == false && flip == false) {
						int pointerI = 1;
						// Masking strips the pointer index from the action, so secondary-pointer
						// down and up events compare correctly.
						int actionCode = event.getAction() & MotionEvent.ACTION_MASK;
						if (actionCode == MotionEvent.ACTION_POINTER_DOWN) {
							final int pointerId = event.getActionIndex();
							if (pointerId == pointerI) {
								engine.onDown(event.getX(pointerI),
										event.getY(pointerI));
							}
						}
						if (actionCode == MotionEvent.ACTION_POINTER_UP) {
							engine.onUp(event.getX(pointerI),
									event.getY(pointerI), pointerI, true);
						}

						if (actionCode == MotionEvent.ACTION_MOVE) {
							engine.onMove(event.getX(pointerI),
									event.getY(pointerI), pointerI);
						}

					} else if ((gameRenderer.readyToShoot == true && engine.automatic == false)
							|| event.getPointerCount() <= 1) {
						// Three or more fingers while aiming end the aim without shooting (last
						// argument false) and start a pinch.
						if (gameRenderer.readyToShoot == true
								&& event.getPointerCount() > 2
								&& flip == false) {
							engine.onUp(event.getX(), event.getY(), 1, false);
							scaleGestureDetector.onTouchEvent(event);
						}
					} else {
						// Pinch zoom
						engine.onUp(event.getX(), event.getY(), 0, false);
						scaleGestureDetector.onTouchEvent(event);
					}
				}

			} catch (Exception e) {

			}
			return true;
		}

		/**
		 * Missing names fall back to "Player1" and "Player2", and longer names are cut to 7
		 * characters, so "Alexandra" becomes "Alexand".
		 */
		void initPlayerLabels() {
			String name1 = gameConfig.getPlayerName(0);
			if (name1 == null) {
				name1 = "Player1";
			} else {
				if (name1.length() > 7) {
					name1 = name1.substring(0, 7);
				}
			}
			player1Label.setText(name1);
			String name2 = gameConfig.getPlayerName(1);
			if (name2 == null) {
				name2 = "Player2";
			} else {
				if (name2.length() > 7) {
					name2 = name2.substring(0, 7);
				}
			}
			player2Label.setText(name2);

		}

		/**
		 * Caches the button and score-panel views and starts with the panel collapsed; it must run
		 * before hideButtons, showButton or setScoreboardShowHide.
		 */
		void initPrimaryButtons() {
			hideShowButton = (Button) getView().findViewById(
					R.id.button_hide_show);
			restartButton = (Button) getView().findViewById(R.id.button_restart);
			newButton = (Button) getView().findViewById(R.id.button_new);
			quickButton = (Button) getView().findViewById(R.id.button_quick);
			tuteButton = (Button) getView().findViewById(R.id.button_tutorial);
			soundButton = (Button) getView().findViewById(R.id.button_sound);
			viewButton = (Button) getView().findViewById(R.id.button_view);

			buttonLayout = (RelativeLayout) getView().findViewById(
					R.id.button_layout);
			player1Score = (RelativeLayout) getView().findViewById(
					R.id.player1_score);
			player2Score = (RelativeLayout) getView().findViewById(
					R.id.player2_score);

			hideButtons();
		}

		void initButtons() {
			setScoreboardShowHide();
			setArrowShowHide();
		}

		/**
		 * Returns true when the press was used: either the open button panel is closed, or a shot
		 * being aimed is cancelled, but only when it is not automatic, not already cancelling and
		 * no pieces are moving.
		 */
		public boolean onBackPressed() {
			boolean noProbs = false;
			try {
				if (hideShowStatus) {
					hideButtons();
					noProbs = true;
				} else {
					if (engine != null) {
						if (engine.renderer != null && engine.controller != null) {
							if (engine.renderer.shootingMode
									&& (!engine.automatic)
									&& (!engine.renderer.aboutToCancel)
									&& (!engine.piecesMoving)) {
								engine.renderer.shootingMode = false;
								noProbs = true;
							}
						}
					}

				}
			} catch (Exception e) {

			}
			return noProbs;
		}

		void hideButtons() {
			restartButton.setVisibility(View.INVISIBLE);
			newButton.setVisibility(View.INVISIBLE);
			quickButton.setVisibility(View.INVISIBLE);
			tuteButton.setVisibility(View.INVISIBLE);
			soundButton.setVisibility(View.INVISIBLE);
			viewButton.setVisibility(View.INVISIBLE);
			try {
				hideShowButton.setText(getResources()
						.getString(R.string.show_text));
			} catch (Exception e) {
			}
			hideShowStatus = false;
		}

		void showButton() {
			restartButton.setVisibility(View.VISIBLE);
			newButton.setVisibility(View.VISIBLE);
			quickButton.setVisibility(View.VISIBLE);
			tuteButton.setVisibility(View.VISIBLE);
			soundButton.setVisibility(View.VISIBLE);
			viewButton.setVisibility(View.VISIBLE);
			try {
				hideShowButton.setText(getResources()
						.getString(R.string.hide_text));
			} catch (Exception e) {
			}
			hideShowStatus = true;
		}

		/**
		 * The button panel cannot be toggled while the results overlay is up.
		 */
		public void onClickHideShow(View view) {
			if (!showResults) {
				if (hideShowStatus) {
					hideButtons();
				} else {
					showButton();
				}
			}
		}

		/**
		 * Network games cannot be restarted; otherwise the engine drops its saved state and starts
		 * again on the same screen.
		 */
		public void onClickRestart(View view) {
			try {
				if (gameConfig.isPlayingNetwok) {
					showToast("You can not restart a network game.");
				} else {
					hideButtons();
					engine.unsaveStop();
					engine.start();
					System.gc();
				}
			} catch (Exception e) {
			}
		}

		/**
		 * Leaving for a new board drops the saved pieces, marks the game id as -1 and sends
		 * "30#NULL" to a connected peer before the activity finishes; each step has its own try so
		 * later steps still run.
		 */
		public void onClickNew(View view) {
			try {
				engine.unsavePieces();
				gameConfig.gameId = -1;
				if (engine.gameConfig.isPlayingNetwok
						&& engine.gameFragment.outputStream != null) {
					try {
						engine.gameFragment.sendOutMessage("30#NULL");
					} catch (Exception e) {
						engine.gameFragment.closeSockets();
					}
				}

			} catch (Exception e) {
			}
			try {
				getActivity().finish();
			} catch (Exception e) {
			}
		}

		/**
		 * hideScoreboard 1 hides both panels, 2 shrinks them to 38 dp without names, and any other
		 * value shows them at 70 dp with names. At density 2.0 these heights are 76 and 140
		 * pixels.
		 */
		void setScoreboardShowHide() {

			try {
				if (gameConfig.hideScoreboard == 1) {
					player1Score.setVisibility(View.INVISIBLE);
					player2Score.setVisibility(View.INVISIBLE);
				} else {
					float density = getResources().getDisplayMetrics().density;
					if (gameConfig.hideScoreboard == 2) {
						int newHeight = (int) (38 * density);
						player1Score.getLayoutParams().height = newHeight;
						player2Score.getLayoutParams().height = newHeight;
						player1Score.setVisibility(View.VISIBLE);
						player2Score.setVisibility(View.VISIBLE);
						player1Label = (TextView) getView().findViewById(
								R.id.player1Label);
						player2Label = (TextView) getView().findViewById(
								R.id.player2Label);

						player1Label.setVisibility(View.INVISIBLE);
						player2Label.setVisibility(View.INVISIBLE);

						player1Score.requestLayout();
						player2Score.requestLayout();

						player1Label.invalidate();
						player2Label.invalidate();

					} else {
						int newHeight = (int) (70 * density);
						player1Score.getLayoutParams().height = newHeight;
						player2Score.getLayoutParams().height = newHeight;
						player1Score.setVisibility(View.VISIBLE);
						player2Score.setVisibility(View.VISIBLE);
						player1Label = (TextView) getView().findViewById(
								R.id.player1Label);
						player2Label = (TextView) getView().findViewById(
								R.id.player2Label);

						player1Label.setVisibility(View.VISIBLE);
						player2Label.setVisibility(View.VISIBLE);

						player1Score.requestLayout();
						player2Score.requestLayout();

						player1Label.invalidate();
						player2Label.invalidate();

					}

				}

			} catch (Exception e) {
			}
		}

		/**
		 * Has an effect only while an engine and renderer exist; otherwise the arrow setting is
		 * applied later when the views are set up.
		 */
		void setArrowShowHide() {
			if (engine != null) {
				if (engine.renderer != null) {
					engine.renderer.showArrows = !gameConfig.hideArrow;
				}
			}
		}

		public void onClickSound(View view) {
			new SoundSettings(getActivity(), gameConfig).show();
			hideButtons();
		}

		public void onClickView(View view) {
			new ViewSettings(getActivity(), gameConfig, engine, this).show();
			hideButtons();
		}

		public void onClickTutorial(View view) {
			startActivity(new Intent(getActivity(), TuteActivity.class));
		}

		public void onClickQuick(View view) {

			startActivity(new Intent(getActivity(), QuickTuteActivity.class));
		}

		/**
		 * The view updates are posted to the UI thread, because Android views may only be changed
		 * there and the engine may call from another thread.
		 */
		void updateScorePanelIndirect() {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					try {
						updateScorePanel();
					} catch (Exception e) {
					}
				}
			});
		}

		void updateScorePanel() {
			// A positive due count is shown struck through in place of the pocketed count. OR-ing
			// or clearing only STRIKE_THRU_TEXT_FLAG leaves the other paint flags as they are.
			if (engine.dueWhites > 0) {
				whiteScoreView.setText(engine.dueWhites + "");
				whiteScoreView.setPaintFlags(whiteScoreView.getPaintFlags()
						| Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				whiteScoreView.setText(engine.pocketedWhites + "");
				whiteScoreView.setPaintFlags(whiteScoreView.getPaintFlags()
						& ~Paint.STRIKE_THRU_TEXT_FLAG);
			}

			if (engine.dueBlacks > 0) {
				blackScoreView.setText(engine.dueBlacks + "");
				blackScoreView.setPaintFlags(blackScoreView.getPaintFlags()
						| Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				blackScoreView.setText(engine.pocketedBlacks + "");
				blackScoreView.setPaintFlags(blackScoreView.getPaintFlags()
						& ~Paint.STRIKE_THRU_TEXT_FLAG);
			}

			// redPotState 3 shows the first red icon and 13 the second; any other value hides
			// both.
			if (engine.redPotState == 3) {
				redView1.setVisibility(View.VISIBLE);
				redView2.setVisibility(View.INVISIBLE);
			} else if (engine.redPotState == 13) {
				redView1.setVisibility(View.INVISIBLE);
				redView2.setVisibility(View.VISIBLE);
			} else {
				redView1.setVisibility(View.INVISIBLE);
				redView2.setVisibility(View.INVISIBLE);
			}

			// currentPlayer 1 shows the right arrow and swaps the panel backgrounds; any other
			// value shows the left arrow.
			if (engine.currentPlayer == 1) {
				leftArrowView.setVisibility(View.INVISIBLE);
				rightArrowView.setVisibility(View.VISIBLE);
				player1Score.setBackgroundResource(R.drawable.white_scores);
				player2Score.setBackgroundResource(R.drawable.hblack_scores);

			} else {
				leftArrowView.setVisibility(View.VISIBLE);
				rightArrowView.setVisibility(View.INVISIBLE);
				player1Score.setBackgroundResource(R.drawable.hwhite_scores);
				player2Score.setBackgroundResource(R.drawable.black_scores);
			}

		}

		/**
		 * Starts the connection loop of this side, host or client, when a network player exists.
		 * The socket references are cleared first so that stale ones from a previous session are
		 * not reused.
		 */
		void startSockets() {
			if (gameConfig.isPlayingNetwok) {
				if (engine.networkPlayer != null) {
					serverSocket = null;
					socket = null;
					btserverSocket = null;
					btsocket = null;
					doneSockets = false;
					if(!gameConfig.isNetwokHost){
					startClientLoop();
				} else {
					startServerLoop();
				}
			}
		}}

		/**
		 * Waits between 100 and 1099 ms, since nextInt(1000) yields 0 to 999, so repeated
		 * connection attempts are spread out.
		 */
		void sleepRandomeTime() {
			try {
				Thread.sleep(generator.nextInt(1000) + 100);
			} catch (InterruptedException e) {
			}
		}

		/**
		 * Safe to call from the socket thread, because the toast is posted to the UI thread.
		 */
		void showToast(String toast) {
			final Activity activity = getActivity();
			activity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						Toast.makeText(activity, toast, Toast.LENGTH_SHORT)
								.show();
					} catch (Exception e) {
					}
				}
			});
		}

		/**
		 * Its only button drops saved pieces, resets the game id and closes the game screen.
		 */
		void showNetworkClosedDialog() {

			final PlaceholderFragment me = this;
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								(getActivity()));
						builder.setMessage("The network player has left the board...");
						builder.setPositiveButton(R.string.new_board,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int id) {
										try {
											me.engine.unsavePieces();
											gameConfig.gameId = -1;
										} catch (Exception e) {
										}
										try {
											me.getActivity().finish();
										} catch (Exception e) {
										}
									}
								});
						AlertDialog alertdialog = builder.create();
						alertdialog.show();
						Button btnPositive = alertdialog
								.getButton(AlertDialog.BUTTON_POSITIVE);
						if (btnPositive != null) {
							btnPositive
									.setBackgroundResource(R.drawable.dialog_button);
						}
					} catch (Exception e) {
					}
				}
			});
		}

		void showToastLong(String toast) {
			final Activity activity = getActivity();
			activity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						Toast.makeText(activity, toast, Toast.LENGTH_LONG)
								.show();
					} catch (Exception e) {
					}
				}
			});
		}

		/**
		 * Runs on the socket thread, where accept() blocks until a guest connects. The listener is
		 * closed right after one accept, so a single peer is taken, and any failure closes and
		 * retries after a random pause until doneSockets is set.
		 */
		void getServerSocket() {
			serverSocket = null;
			socket = null;

			while (!doneSockets) {
				try {
					serverSocket = new ServerSocket(gameConfig.startingPort
							+ PORT_DIFF);

					try {
						socket = serverSocket.accept();
						serverSocket.close();
						break;
					} catch (IOException e) {
						closeSockets();
						sleepRandomeTime();
					}
				} catch (Exception e) {
					showToast("Failed in establishing the connection.");
					closeSockets();
					sleepRandomeTime();
				}
			}

		}

		/**
		 * When Bluetooth is off it warns and returns with btsocket still null, so the caller's
		 * stream setup fails and the server loop retries after a pause.
		 */
		void getBTServerSocket() {
			btserverSocket = null;
			btsocket = null;
			while (!doneSockets) {
				try {
					BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
							.getDefaultAdapter();

					if (mBluetoothAdapter.isEnabled()) {

						if (mBluetoothAdapter != null
								&& mBluetoothAdapter.isEnabled()) {
							try {
								btserverSocket = mBluetoothAdapter
										.listenUsingRfcommWithServiceRecord(
												"carromthreed",
												UUID.fromString("DBA92C97-4107-4344-90A2-054AE7FE950C"));
							} catch (IOException e) {
							}
						}

						try {
							// accept() blocks until a paired device connects to the service
							// record, and the listener is then closed so only one peer is taken.
							btsocket = btserverSocket.accept();
							btserverSocket.close();
							break;
						} catch (IOException e) {
							closeSockets();
							sleepRandomeTime();
						}

					} else {
						showToast("Make sure bluetooth is turned on while playing in bluetooth network.");
						break;
					}
				} catch (Exception e) {
					showToast("Failed in establishing the connection.");
					closeSockets();
					sleepRandomeTime();
					continue;
				}
			}
		}

		/**
		 * Tries to connect to remoteIp on the shifted port every 100 to 1099 ms until it succeeds
		 * or doneSockets is set, with the waiting dialog shown meanwhile.
		 */
		void getClientSocket() {
			socket = null;
			showProgressDialog();

			while (!doneSockets) {
				try {
					socket = new Socket(gameConfig.remoteIp,
							gameConfig.startingPort + PORT_DIFF);
					break;
				} catch (Exception e) {
				}
				sleepRandomeTime();
			}
			hideProgressDialog();
		}

		/**
		 * In Bluetooth mode gameConfig.remoteIp holds the peer's device address, matched against
		 * the bonded devices. Early returns leave btsocket null or closed and the waiting dialog
		 * up, and the next showProgressDialog dismisses that dialog before showing its own.
		 */
		void getBTClientSocket() {
			btsocket = null;
			showProgressDialog();

			if (!doneSockets) {
				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
						.getDefaultAdapter();
				BluetoothDevice mmDevice = null;
				if (mBluetoothAdapter == null) {
					return;
				}

				if (mBluetoothAdapter.isEnabled()) {
					Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
							.getBondedDevices();
					// If there are paired devices
					if (pairedDevices.size() > 0) {
						for (BluetoothDevice device : pairedDevices) {
							if (device.getAddress().equals(
									gameConfig.remoteIp)) {
								mmDevice = device;
								break;
							}
						}
					}

					if (mmDevice == null) {
						showToast("The remote bluetooth device is no longer paired to your device.");
						return;
					}

					try {
						btsocket = mmDevice
								.createRfcommSocketToServiceRecord(UUID
										.fromString("DBA92C97-4107-4344-90A2-054AE7FE950C"));
					} catch (Exception e) {
						// If the service-record socket cannot be made, it reflectively calls
						// createRfcommSocket on channel 1 instead.
						try {
							Method m = mmDevice.getClass().getMethod(
									"createRfcommSocket",
									new Class[] { int.class });
							btsocket = (BluetoothSocket) m.invoke(mmDevice, 1);
						} catch (Exception ex) {
							sleepRandomeTime();
						}
					}

					try {
						// Any running discovery is stopped before connect() blocks on the RFCOMM
						// link.
						mBluetoothAdapter.cancelDiscovery();
						try {
							btsocket.connect();

						} catch (IOException e) {
							try {
								btsocket.close();

							} catch (IOException closeException) {
							}
							closeSockets();
							sleepRandomeTime();
							return;
						}
					} catch (Exception e) {
						sleepRandomeTime();
						return;
					}

				} else {
					showToast("Make sure bluetooth is turned on while playing in bluetooth network.");
					return;
				}
			}
			hideProgressDialog();
		}

		/**
		 * Returns true on failure and false once both streams are open. The output stream is built
		 * and flushed before the input stream, because an ObjectInputStream blocks until it reads
		 * the other side's stream header.
		 */
		boolean getStreamsFromSocket() {
			boolean retValue = true;
			if (gameConfig.useBluetooth) {
				if (btsocket != null) {
					try {
						outputStream = new ObjectOutputStream(
								btsocket.getOutputStream());
						outputStream.flush();
						inputStream = openMessageStream(
								btsocket.getInputStream());
						retValue = false;
					} catch (IOException e) {

					}
				}
			} else {
				if (socket != null) {
					try {
						outputStream = new ObjectOutputStream(
								socket.getOutputStream());
						outputStream.flush();
						inputStream = openMessageStream(
								socket.getInputStream());
						retValue = false;
					} catch (IOException e) {
					}
				}
			}
			return retValue;
		}

		/**
		 * Only String objects can be read: any other class or any proxy throws
		 * InvalidClassException, which the read loops treat as a read error and answer by closing
		 * the sockets.
		 */
		static ObjectInputStream openMessageStream(InputStream in)
				throws IOException {
			return new ObjectInputStream(in) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					if (!String.class.getName().equals(desc.getName())) {
						throw new InvalidClassException(desc.getName(),
								"Unexpected class in message stream");
					}
					return super.resolveClass(desc);
				}

				@Override
				protected Class<?> resolveProxyClass(String[] interfaces)
						throws IOException, ClassNotFoundException {
					throw new InvalidClassException("Unexpected proxy class in message stream");
				}
			};
		}

		/**
		 * Synchronized with recieveInMessage and closeSockets, so numbering and writing cannot
		 * interleave with a close. For example, after three sends the call ("20#1") writes
		 * "4|20#1".
		 */
		public synchronized void sendOutMessage(String msg) throws Exception {
			try {
				msgCounter++;
				outputStream.writeObject(msgCounter + "|" + msg);
				outputStream.flush();
			} catch (Exception e) {
				throw e;
			}

		}

		/**
		 * Accepts a message only if its number is exactly one more than receivedCounter. For
		 * example, with receivedCounter at 5 only "6|..." is processed. Anything else throws,
		 * and the read loop then closes the sockets. A number of 0 first clears the network
		 * player's queue.
		 */
		public synchronized void recieveInMessage(String message)
				throws Exception {
			try {
				// A message without "|" makes bits[1] throw, and the caller then drops the
				// connection.
				String[] bits = message.split("\\|");

				int newMessageCount = Integer.parseInt(bits[0]);
				if (newMessageCount == 0) {
					engine.networkPlayer.resetQueue();
				}
				if (newMessageCount == receivedCounter + 1) {
					engine.networkPlayer.processInput(bits[1]);
					receivedCounter++;
				} else {
					throw new RuntimeException();
				}
			} catch (Exception e) {
				throw e;
			}

		}

		void startClientLoop() {
			// A thread from before a pause may still be running; the new one waits for it to
			// end, so that only one thread works the sockets.
			final Thread previous = socketThread;
			socketThread = new Thread() {
				public void run() {
					try {
						// The first token line is written directly and not through sendOutMessage,
						// so it carries no number; the host compares it as the whole string.
						if (previous != null) previous.join();
						while (!doneSockets) {
							doneSockets = false;
							if (gameConfig.useBluetooth) {
								getBTClientSocket();
							} else {
								getClientSocket();
							}
							if (getStreamsFromSocket()) {
								closeSockets();
								sleepRandomeTime();
							} else {
								// Counters and the network player's queue are reset only after the
								// token is sent, so both sides number from 1 on every new
								// connection.
								outputStream.writeObject("token|"
										+ gameConfig.networkToken);
								msgCounter = 0;
								receivedCounter = 0;
								engine.networkPlayer.resetQueue();
								// A read error closes the sockets and pauses, then the outer
								// loop connects again until doneSockets is set by onPause.
								while (!doneSockets) {
									try {
										recieveInMessage((String) inputStream
												.readObject());
									} catch (Exception e) {
										closeSockets();
										sleepRandomeTime();
										break;
									}
								}

							}
						}
					} catch (Exception ex) {
					}
				}

			};
			socketThread.start();
		}

		/**
		 * Runs the host's connection on its own thread: accept the guest, open the streams and
		 * take its first line, which must be "token|" with this game's token, then read messages
		 * until doneSockets is set. A wrong token or a failed stream drops the guest and the
		 * host accepts again.
		 */
		void startServerLoop() {
			final Thread previous = socketThread;
			socketThread = new Thread() {
				public void run() {
					try {
						if (previous != null) previous.join();
					} catch (InterruptedException e) {
					}
					while (!doneSockets) {
						showProgressDialog();
						if (gameConfig.useBluetooth) {
							getBTServerSocket();
						} else {
							getServerSocket();
						}
						try {
							// Short-circuit order matters: the token is read only when the streams
							// opened, since inputStream would otherwise be null or stale.
							if (getStreamsFromSocket() || !("token|" + gameConfig.networkToken)
									.equals(inputStream.readObject())) {
								throw new Exception();
							}
						} catch (Exception e) {
							closeSockets();
							sleepRandomeTime();
							continue;
						}
						hideProgressDialog();
						msgCounter = 0;
						receivedCounter = 0;
						engine.networkPlayer.resetQueue();
						// A read error here only closes the sockets and breaks, and the outer loop
						// then shows the waiting dialog and accepts a new guest.
						while (!doneSockets) {
							try {
								recieveInMessage((String) inputStream.readObject());
							} catch (Exception e) {
								closeSockets();
								break;
							}
						}
					}
				}
			};
			socketThread.start();
		}

		/**
		 * Only a client pings. It sends "ignore" through the numbered channel to keep the sequence
		 * alive, and a missing stream or a failed write closes the sockets, which makes the
		 * client's read fail and reconnect.
		 */
		public void pingServer() {
			if (gameConfig.isPlayingNetwok && (!gameConfig.isNetwokHost)) {
				ObjectOutputStream outputStream = engine.gameFragment.outputStream;
				if (outputStream == null) {
					engine.gameFragment.closeSockets();
				}

				if (outputStream != null) {
					try {
						engine.gameFragment.sendOutMessage("ignore");
					} catch (Exception e) {
						engine.gameFragment.closeSockets();
					}
				}
			}

		}

		/**
		 * Closes only the socket kind that useBluetooth selects. A field is set to null only after
		 * its close succeeds, so a close that throws leaves the reference in place.
		 */
		synchronized void closeSockets() {
			if (inputStream != null) {
				try {
					inputStream.close();
					inputStream = null;
				} catch (IOException e) {
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
					outputStream = null;
				} catch (IOException e) {
				}
			}

			if (gameConfig.useBluetooth) {
				if (btsocket != null) {
					try {
						btsocket.close();
						btsocket = null;
					} catch (IOException e) {
					}

				}
			} else {
				if (socket != null) {
					try {
						socket.close();
						socket = null;
					} catch (IOException e) {
					}
				}
			}

		}

		private GameSurfaceView mGLSurfaceView;

		/**
		 * Any earlier dialog is dismissed before the new one is shown. The text depends on host or
		 * client, and Cancel drops the saved pieces and leaves the game screen.
		 */
		public void showProgressDialog() {
			final Activity activity = PlaceholderFragment.this.getActivity();
			PlaceholderFragment.this.getActivity().runOnUiThread(
					new Runnable() {
						public void run() {
							try {
								String msg = "";
								if (myProgressDialog != null) {
									try {
										myProgressDialog.dismiss();
									} catch (Exception e) {
									}
								}
								if (gameConfig.isNetwokHost) {
									msg = "Waiting for network player to connect...";
								} else {
									msg = "Connecting to the network game host...";
								}
								AlertDialog.Builder builder = new AlertDialog.Builder(
										engine.gameFragment.getActivity());
								LayoutInflater inflater = activity
										.getLayoutInflater();
								View myView = inflater.inflate(
										R.layout.dialog_waiting, null);
								builder.setView(myView);
								TextView newValue = (TextView) myView
										.findViewById(R.id.wating_message);
								newValue.setText(msg);
								builder.setNegativeButton(
										R.string.cancel,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												engine.unsavePieces();
												engine.gameFragment
														.getActivity()
														.finish();
											}
										});
								myProgressDialog = builder.create();
								myProgressDialog.show();
								// The dialog has no positive button, so this lookup gives null and
								// only the negative button gets styled.
								Button btnPositive = myProgressDialog
										.getButton(AlertDialog.BUTTON_POSITIVE);
								if (btnPositive != null) {
									btnPositive
											.setBackgroundResource(R.drawable.dialog_button);
								}
								btnPositive = myProgressDialog
										.getButton(AlertDialog.BUTTON_NEGATIVE);
								if (btnPositive != null) {
									btnPositive
											.setBackgroundResource(R.drawable.dialog_button);
								}
							} catch (Exception e) {
							}

						}
					});

		}

		/**
		 * Posted to the UI thread like showProgressDialog, so calls from the socket thread run in
		 * order with the show.
		 */
		public void hideProgressDialog() {

			PlaceholderFragment.this.getActivity().runOnUiThread(
					new Runnable() {
						public void run() {
							try {
								if (myProgressDialog != null) {
									myProgressDialog.dismiss();
									myProgressDialog = null;
								}
							} catch (Exception e) {
							}
						}
					});

		}
	}

	/**
	 * Passes pinch gestures from the detector in onFrameTouchEvent to the engine: begin and end
	 * frame the gesture, and each step sends the detector's scale factor.
	 */
	static class GameScaleGuestureListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		PlaceholderFragment gameFragment;

		public GameScaleGuestureListener(PlaceholderFragment gameFragment) {
			this.gameFragment = gameFragment;
		}

		public boolean onScale(ScaleGestureDetector detector) {
			// getScaleFactor is the ratio since the previous event, so values above 1 zoom in and
			// values below 1 zoom out; returning true tells the detector to start the next ratio
			// from here.
			gameFragment.engine.onScale(detector.getScaleFactor());
			return true;
		}

		public boolean onScaleBegin(ScaleGestureDetector detector) {
			gameFragment.engine.startScale();
			return true;
		}

		public void onScaleEnd(ScaleGestureDetector detector) {
			gameFragment.engine.stopScale();
		}

	}
}
