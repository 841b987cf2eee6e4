/*
 * Runs the game-setup screen: two spinners choose the player for white (player[0]) and for black
 * (player[1]), and buttons start a game, open settings, show scores or swap the two players. The
 * choices live in a GameConfig that is rebuilt from the database on every resume and saved on
 * pause or when a local player is picked. Spinner rows become player ids through getPlayerId and
 * go back through getSelectedId. While resumed, the fragment keeps either Bluetooth or Wi-Fi
 * listeners running and offers the invitation, waiting and version-mismatch dialogs used in
 * network play. Interstitial ads can come before swap and settings; the chosen action then runs
 * when the ad closes.
 */
package dorrezo.carrom.king;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;

import dorrezo.carrom.king.Ads.Ads_Static_Data;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity only inflates its layout and, when ads are on, starts the banner; all setup logic
 * sits in the nested PlaceholderFragment.
 */
public class GameSelectorActivity extends FragmentActivity {
	private AdView mAdView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_game_selector);

        // The banner views are looked up only when ads are active, so mBannerlauout and banner
        // stay null otherwise.
        if(Ads_Static_Data.is_Ads_Active) {
            mBannerlauout = (RelativeLayout)findViewById(R.id.banerads);
            banner = (Banner)findViewById(R.id.startAppBanner1);
            banner.showBanner();

        }
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}



    private RelativeLayout mBannerlauout;
    private Banner banner;
	/**
	 * A placeholder fragment
	 */
	public static class PlaceholderFragment extends Fragment implements
			View.OnClickListener {

		/**
		 * Opened in onResume, then closed and set to null in onPause, so it can be used only
		 * between those two calls.
		 */
		CarromDbAdapter dbAdapter;
		Spinner playerSpinner1, playerSpinner2;
        private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

		UnicastServer unicastServer;
		MulticastClient multicastClient;
		MulticastServer multicastServer;
        NetworkDialog networkDialog;
		AlertDialog invitationDialog;
        AlertDialog waitingDialog;
        WaitingThread waitingThread;
        /**
         * Holds the turn (0 or 1) whose Bluetooth dialog waits on the system enable prompt, or -1
         * when none is pending; onActivityResult reopens the dialog for it.
         */
        int btTurn;
	    BTNetworkDialog btnetworkDialog;
        BTUnicastServer btunicastServer;

		GameConfig gameConfig;

		/**
		 * Request code passed by showNetworkDialog with the enable-Bluetooth intent and matched
		 * again in onActivityResult.
		 */
		final int REQUEST_ENABLE_BT = 100;
		final int REQUEST_ENABLE_DISCOVER_BT = 101;
		public PlaceholderFragment() {
		}


	    @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View rootView = inflater.inflate(
					R.layout.fragment_game_selector, container, false);
			playerSpinner1 = (Spinner) rootView.findViewById(R.id.player1_spinner);
			playerSpinner2 = (Spinner) rootView.findViewById(R.id.player2_spinner);
			
			// All four buttons share this fragment as listener; onClick tells them apart by view
			// id.
			rootView.findViewById(R.id.button_play).setOnClickListener(this);
			rootView.findViewById(R.id.button_manage_players).setOnClickListener(this);
			rootView.findViewById(R.id.button_scorecard).setOnClickListener(this);
			rootView.findViewById(R.id.button_swap_players).setOnClickListener(this);


            // The Facebook interstitial object is always created, but it is loaded and given a
            // listener only when ads are active; onClick shows it only once isAdLoaded reports
            // true.
            interstitialAd = new InterstitialAd(getContext(), Ads_Static_Data.FB_INTRESTITIAL_AD_PUB_ID2);
            if(Ads_Static_Data.is_Ads_Active) {
                interstitialAd.loadAd();
                try {
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {
                            // Interstitial ad displayed callback
                        }

                        // When the ad is dismissed, the action chosen by fbadd_id runs with the
                        // view kept in view2; value 0 is the player swap that was put off by
                        // showing the ad.
                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            // Interstitial dismissed callback
                            if (fbadd_id == 0) {
                                onClickSwapPlayers(view2);
                            } else if (fbadd_id == 1) {

                            } else if (fbadd_id == 2) {

                            } else if (fbadd_id == 3) {

                            }

                            // Loads again after each showing so a fresh ad can be ready for the
                            // next swap click.
                            interstitialAd.loadAd();
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {


                            // Ad error callback
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {

                            // Interstitial ad is loaded and ready to be displayed
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            // Ad clicked callback
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                            // Ad impression logged callback
                        }
                    });
                } catch (Exception ignored) {
                }
            }


            // The Google interstitial follows the same scheme: onClick sets googleadd_id, shows
            // the ad, and onAdClosed runs the matching action afterwards.
            mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getContext());

            if(Ads_Static_Data.is_Ads_Active) {

                try{


                mInterstitialAd.setAdUnitId(Ads_Static_Data.ADMOB_INTRESTITIAL_AD_PUB_ID2);
                mInterstitialAd.setAdListener(new AdListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onAdClosed() {
                        // googleadd_id is set by onClick just before show: 0 runs the swap and 1
                        // opens settings, both with the clicked view kept in view2.
                        if(googleadd_id==0){
                            onClickSwapPlayers(view2);
                        }else if(googleadd_id==1){
                            onClickSettings(view2);
                        }else if(googleadd_id==2){

                        }else if(googleadd_id==3){

                        }

                        // Requests a new ad after every close so that isLoaded can be true again
                        // for the next click.
                        requestNewInterstitial();
                    }

                    @Override
                    public void onAdLoaded() {

                    }
                });
                // First load; until it finishes, isLoaded is false and onClick runs the actions
                // directly.
                requestNewInterstitial();
                }catch (Exception e){}
            }
			
	        AppRater.app_launched(getActivity());

			return rootView;
		}



        /**
         * Builds an ad request and loads it into mInterstitialAd; called once at view creation and
         * again after each close.
         */
        private void requestNewInterstitial() {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                    .build();

            mInterstitialAd.loadAd(adRequest);
        }


        /**
         * fbadd_id and googleadd_id choose what the dismiss and close callbacks run, and view2 is
         * the last clicked view passed to that action.
         */
        private int fbadd_id,googleadd_id;
        private InterstitialAd interstitialAd;
        private View view2;
		@Override
		public void onClick(final View v) {
            // Stored first so that an ad-close callback can later run the action with this same
            // view.
            view2=v;
			switch(v.getId()){

			case R.id.button_play:
					// Play never waits for an interstitial: onClickPlay runs first and the
					// StartApp ad call comes after it.
					onClickPlay(v);
                if(Ads_Static_Data.START_APP_ID!=""){
                    StartAppAd.showAd(getContext());
                }

				break;

			case R.id.button_manage_players:
                // If the Google interstitial is loaded, settings open only when it closes
                // (googleadd_id 1); otherwise settings open at once.
                googleadd_id = 1;
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }else {
                    onClickSettings(v);
                    if(Ads_Static_Data.START_APP_ID!=""){
                        StartAppAd.showAd(getContext());
                    }
                }
				break;
			case R.id.button_scorecard:
				onClickScores(v);
				break;
			case R.id.button_swap_players:

                        // Tries the Facebook ad first, then the Google ad, then swaps directly.
                        // googleadd_id is set to 0 only on the Google path, so that close handler
                        // swaps rather than opening settings.
                        fbadd_id = 0;
                        if (interstitialAd != null && interstitialAd.isAdLoaded() ) {
                            interstitialAd.show();
                        }else if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                            googleadd_id = 0;
                            mInterstitialAd.show();
                        }else {
                            onClickSwapPlayers(v);
                            if(Ads_Static_Data.START_APP_ID!=""){
                                StartAppAd.showAd(getContext());
                            }
                        }

				break;
			}
		}


		@Override
		public void onResume() {
			super.onResume();
			// The adapter is opened before GameConfig is built on it, because loadConfigs reads
			// through that adapter.
			dbAdapter = new CarromDbAdapter(getActivity());
			dbAdapter.open();
			gameConfig = new GameConfig(dbAdapter);
			gameConfig.loadConfigs();

            // Both invitation lookup tables are rebuilt from the freshly loaded player names.
            networkLessPlayerToPlayerId = new ArrayList<Integer>();
            getNetworklessSpinnerValues();

            networkedPlayerToPlayerId = new ArrayList<Integer>();
            getNetworkedSpinnerValues();

			// showResumeAlert copies the player ids, gameId and network flag before
			// resetNetworkPlayers and the isPlayingNetwok reset below change them; its Yes button
			// puts the copy back.
			showResumeAlert();
            resetNetworkPlayers();
            gameConfig.isPlayingNetwok = false;

			// Spinners are filled after network players are reset, so they never open on a network
			// player left from before.
			loadValuesToSpinner();

			// Prompts for a first player only when no named players exist.
			showAddNewPlayer();

			NetworkMgtListener netmgtListener = new NetworkMgtListener(this, gameConfig);
            // Only one transport runs: either the Bluetooth server, or the multicast client plus a
            // unicast server on startingPort + 1, the same port the invitation replies below are
            // sent to.
            if(gameConfig.useBluetooth){
                btunicastServer = new BTUnicastServer(netmgtListener);
                btunicastServer.start();
            }else {
                multicastClient = new MulticastClient(gameConfig);
                multicastClient.start();
                unicastServer = new UnicastServer(gameConfig.startingPort + 1, netmgtListener, true, gameConfig);
                unicastServer.start();
            }

            // Clears the per-resume network state, so dialogs from before a pause are no longer
            // tracked.
            networkDialog = null;
            invitationDialog = null;

	        btTurn = -1;
	        btnetworkDialog = null;
            networkWaitingState = false;
            waitingThread = null;
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
		}

		@Override
		public void onPause() {
			super.onPause();
	
			// The config is saved before the adapter it was built on is closed further down.
			gameConfig.saveConfigs();

            // The multicast threads are only flagged to stop; they are not joined here.
            if(multicastServer!=null){
                 multicastServer.done = true;
            }
            if(multicastClient!=null){
                multicastClient.done = true;
            }
			if(unicastServer!=null){
				unicastServer.closeMe();
				unicastServer = null;
			}
			if(dbAdapter!=null){
				dbAdapter.close();
			}

            if(networkDialog!=null)
                networkDialog.close();

            if(btunicastServer !=null){
                btunicastServer.closeMe();
                btunicastServer = null;
            }
			dbAdapter = null;

            // The waiting thread is flagged to stop and dropped together with its dialog, so a
            // later resume starts with no wait in progress.
            if(waitingThread !=null){
                waitingThread.done = true;
                waitingThread = null;
            }
            waitingDialog = null;
            networkWaitingState = false;
		}
		
		//====== button click event listeners  begin====
		public void onClickSettings(View view) {
			startActivity(new Intent(getActivity(), SettingsActivity.class));
		}

		public void onClickScores(View v) {
			Scoreboard scoreboard = new Scoreboard(getActivity(), dbAdapter);
			scoreboard.show();
		}

		public void onClickSwapPlayers(View view) {

            // A swap is refused while either side is a network player, because each side's network
            // seat is tied to its turn.
            if(gameConfig.getPlayerType(0)==GameEngine.NETWORK_PLAYER_TYPE ||
                    gameConfig.getPlayerType(1)==GameEngine.NETWORK_PLAYER_TYPE){
                Toast.makeText(this.getActivity(), "Swapping players are not allowed with network players.", Toast.LENGTH_SHORT).show();
                return;
            }
			// Only the two ids are swapped; loadSpinners then moves both spinner selections to the
			// new rows.
			int tmp = gameConfig.player[0];
			gameConfig.player[0] = gameConfig.player[1];
			gameConfig.player[1] = tmp;

            loadSpinners();
		}

        void loadSpinners(){
            // Ids are turned back into spinner rows by getSelectedId; for example, with three
            // named players, id -2 selects row 4.
            playerSpinner1.setSelection(getSelectedId(gameConfig.player[0]));
            playerSpinner2.setSelection(getSelectedId(gameConfig.player[1]));
        }


		public void initFreshBoard() {
			// gameId -1 marks a new board, the same value showResumeAlert treats as no saved
			// board.
			gameConfig.gameId = -1;
			gameConfig.frontPlayer = 0;
		}

		public void onClickPlay(View view) {
            try{
                // A network player whose connection was never set up cannot start a local game, so
                // the seats are reset and the user is told to reselect.
                if(gameConfig.getPlayerType(0) == GameEngine.NETWORK_PLAYER_TYPE ||
                        gameConfig.getPlayerType(1) == GameEngine.NETWORK_PLAYER_TYPE){
                    showNoNetworkConf();
                    return;
                }

                // The stored carromPieces value is set to "0" before a fresh board starts, just as
                // it is on decline and on accepting an invitation.
                dbAdapter.addValue("carromPieces", "0");

                initFreshBoard();
                startActivity(new Intent(getActivity(),
                        GameActivity.class));
            }catch(Exception e){
            }
		}

        void showNoNetworkConf() {

            // Network seats go back to default players and the spinners are moved to match before
            // the message appears.
            resetNetworkPlayers();
            loadSpinners();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("The network player is not connected. Reselect the network player to setup the connection.");
            builder.setPositiveButton(R.string.close, new CloseButtonListener());
            AlertDialog dialog = builder.create();
            dialog.show();
            Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (b != null) {
                b.setBackgroundResource(R.drawable.dialog_button);
            }
        }

		/**
		 * Both spinners get their own adapter over the same list, and their rows follow the layout
		 * of getSpinnerValues.
		 */
		void loadValuesToSpinner() {
			List<String> list = getSpinnerValues();
            ArrayAdapter<String> spinnerArrayAdapter1 =
                    new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, list);
            spinnerArrayAdapter1.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item);
            playerSpinner1.setAdapter(spinnerArrayAdapter1);

            ArrayAdapter<String> spinnerArrayAdapter2 =
                    new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, list);
            spinnerArrayAdapter2.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item);
            playerSpinner2.setAdapter(spinnerArrayAdapter2);

			// Selections come from the loaded config, and the listeners are attached after them.
			playerSpinner1.setSelection(getSelectedId(gameConfig.player[0]));
			playerSpinner1.setOnItemSelectedListener(new Player1SelectionListener());
			playerSpinner2.setSelection(getSelectedId(gameConfig.player[1]));
			playerSpinner2.setOnItemSelectedListener(new Player2SelectionListener());
		}
		
	
		/**
		 * Main spinner rows: every named player in order, then every entry of basicPlayers except
		 * the last. Row r below playerNames.size() is named player r, and row size+k is
		 * basicPlayers[k]; getPlayerId, getSelectedId and getPlayerType all decode this layout.
		 */
		private List<String> getSpinnerValues() {
            List<String> list = new ArrayList<String>();
            int i=0;
            for (i = 0; i < gameConfig.playerNames.size(); i++) {
                list.add(gameConfig.playerNames.get(i));
            }
            for (i=0; i< gameConfig.basicPlayers.length-1; i++) {
                list.add(gameConfig.basicPlayers[i]);
            }
            return list;
        }



        List<Integer> networkLessPlayerToPlayerId = new ArrayList<Integer>();

        /**
         * Builds the invitation spinner for the local side. It holds named players that are not
         * network players (type 4), plus every basic player except the last two.
         * networkLessPlayerToPlayerId records, for each row, the row it would have in the main
         * spinners, so getPlayerId can turn it into a player id. The table is built afresh on
         * each call, so it always matches the players of the list it comes with.
         */
        private List<String> getNetworklessSpinnerValues() {
            networkLessPlayerToPlayerId = new ArrayList<Integer>();
            List<String> list = new ArrayList<String>();
            int i=0;
            int counter = 0;
            for (i = 0; i < gameConfig.playerNames.size(); i++) {
                // counter advances for every named player, skipped ones included, so each stored
                // value is that player's row in the main spinners. Example: names A(0), B(4), C(0)
                // give rows A, C and the table [0, 2, ...].
                if(gameConfig.playerTypes.get(i) != 4) {
                    list.add(gameConfig.playerNames.get(i));
                    networkLessPlayerToPlayerId.add(counter);
                }
                counter++;
            }
            // Basic rows carry on from counter, which now equals playerNames.size(); in the
            // example above basicPlayers[0] is stored as 3.
            for (i=0; i< gameConfig.basicPlayers.length-2; i++) {
                list.add(gameConfig.basicPlayers[i]);
                networkLessPlayerToPlayerId.add(counter);
                counter ++;
            }
            return list;
        }

        List<Integer> networkedPlayerToPlayerId = new ArrayList<Integer>();

        /**
         * Builds the invitation spinner for the remote side. It holds named network players, plus
         * basicPlayers[4] as the last row. Its table, networkedPlayerToPlayerId, is built afresh
         * on each call too.
         */
        private List<String> getNetworkedSpinnerValues() {
            networkedPlayerToPlayerId = new ArrayList<Integer>();
            List<String> list = new ArrayList<String>();
            int i=0;
            int counter = 0;
            for (i = 0; i < gameConfig.playerNames.size(); i++) {
                if(gameConfig.playerTypes.get(i) == 4) {
                    list.add(gameConfig.playerNames.get(i));
                    networkedPlayerToPlayerId.add(counter);
                }
                counter++;
            }

            // Here counter equals playerNames.size(), so counter + 4 is the main-spinner row of
            // basicPlayers[4]; with three names that is 7, which getPlayerId turns into -5.
            list.add(gameConfig.basicPlayers[4]);
            networkedPlayerToPlayerId.add(counter + 4);
            return list;
        }
		


		/**
		 * Clicking a dialog button already dismisses the dialog, so this listener has nothing more
		 * to do.
		 */
		class CloseButtonListener implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int id) {
                return;
			}
		}

		/**
		 * Declining clears the in-progress flag and the saved gameId and resets the stored pieces
		 * value, so the next Play starts a new board.
		 */
		class ResumeDeclineListener implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				gameConfig.gameInProgress = false;
				gameConfig.gameId = -1;
				dbAdapter.addValue("carromPieces", "0");
			}
		}

		class Player1SelectionListener implements OnItemSelectedListener {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View arg1,
					int row, long arg3) {
				// A local choice is stored and saved at once. A network choice is stored without
				// saving, and connection setup starts for turn 0.
				if(getPlayerType(row) != GameEngine.NETWORK_PLAYER_TYPE){
					gameConfig.player[0] = getPlayerId(row);
					gameConfig.saveConfigs();
				}else{
					gameConfig.player[0] = getPlayerId(row);
					prepareNetworkDialog(0);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {			
			}			
		}
        /**
         * turn is the side that picked the network player, so the other side is the one playing on
         * this device. Type 0 goes straight to the network dialog; any other type asks for
         * confirmation first.
         */
        void prepareNetworkDialog(int turn) {

            int playerType = 0;

            if(turn==0){
                playerType = gameConfig.getPlayerType(1);
            }else if(turn==1){
                playerType = gameConfig.getPlayerType(0);
            }

            final Activity activity = getActivity();
            if(playerType != 0) {
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(getActivity());
                builder.setMessage("Player playing in this device is an automatic machine. Do you want to continue?");
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Yes carries on with setup, and the spinners are re-synced to the config.
                        showNetworkDialog(turn);
                        loadSpinners();
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try{
                            Toast.makeText(activity, "Change the non-network player to the desired player to " +
                                    "play in this device.", Toast.LENGTH_SHORT).show();
                            // No undoes the network choice by putting both network seats back to
                            // defaults.
                            resetNetworkPlayers();
                            loadSpinners();
                        }catch(Exception e){

                        }
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                applyDialogButtonTheme(dialog);
            }else{
                showNetworkDialog(turn);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

            // Handles only a granted Bluetooth-enable request; if the user refuses, btTurn stays
            // set and no dialog opens.
            if (requestCode == REQUEST_ENABLE_BT && resultCode ==
                    Activity.RESULT_OK) {
                Toast.makeText(this.getActivity(), "Bluetooth is turned on. You can manually turn off bluetooth from " +
                        "android settings After you finish using it.",
                        Toast.LENGTH_SHORT).show();

                if (btnetworkDialog != null) {
                    btnetworkDialog.close();
                }

                // Opens the Bluetooth dialog that showNetworkDialog put off while waiting for the
                // prompt.
                if (btTurn != -1) {
                    btnetworkDialog = new BTNetworkDialog(this, gameConfig, btTurn);
                    btnetworkDialog.show();
                }

                if (gameConfig.useBluetooth) {
                    // restart bluetooth unicast server
                    if (btunicastServer != null) {
                        btunicastServer.closeMe();
                        try {
                            // join waits for the old server thread to end before the new one
                            // starts; an interrupt during the wait is ignored and the restart
                            // still happens.
                            btunicastServer.join();
                        } catch (InterruptedException ee) {
                        }
                        btunicastServer = new BTUnicastServer(new NetworkMgtListener(this, gameConfig));
                        btunicastServer.start();
                    }
                }
            }
        }

        void showNetworkDialog(int turn){
            // wifi starts as the reverse of useBluetooth and becomes true again if Bluetooth turns
            // out to be missing.
            boolean wifi = true;
            if(gameConfig.useBluetooth){
                wifi = false;
            }

            // try first with bluetooth
            if(gameConfig.useBluetooth){

                // check if bluetooth is supported

                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBluetoothAdapter == null) {
                    // Without Bluetooth hardware, the config is switched to Wi-Fi for this and
                    // later calls, and the flag is saved with the other configs on pause.
                    wifi = true;
                    gameConfig.useBluetooth = false;
                }else{
                    if (!mBluetoothAdapter.isEnabled()) {
                        // try to enable bluetooth
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        // While Bluetooth is off, the dialog is not shown yet: the system prompt
                        // starts, btTurn keeps the turn, and onActivityResult opens the dialog
                        // after a granted result.
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                        btTurn = turn;
                    } else {
                        if (btnetworkDialog != null) {
                            btnetworkDialog.close();
                        }
                        btnetworkDialog = new BTNetworkDialog(this, gameConfig, turn);
                        btnetworkDialog.show();
                    }
                }
            }
            if(wifi){

                // Any earlier Wi-Fi dialog is closed first, so only the newest one is tracked.
                if(networkDialog!=null)
                    networkDialog.close();
                networkDialog = new NetworkDialog(this, gameConfig, turn);
                networkDialog.show();
            }
        }

        /**
         * Replaces network seats with defaults: white gets the first named player (id 0), or id -1
         * (basicPlayers[0]) when there are no names, and black gets id -2 (basicPlayers[1]).
         */
        void resetNetworkPlayers(){
            if(gameConfig.getPlayerType(0) == GameEngine.NETWORK_PLAYER_TYPE){
                if(gameConfig.playerNames.size() > 0) {
                    gameConfig.player[0] = 0;
                }else{
                    gameConfig.player[0] = -1;
                }
            }
            if (gameConfig.getPlayerType(1) == GameEngine.NETWORK_PLAYER_TYPE){
                gameConfig.player[1] = -2;
            }
        }

        /**
         * Styles whichever of the two buttons exist; a missing button is skipped and any error is
         * ignored.
         */
        void applyDialogButtonTheme(AlertDialog dialog)	{
            try{
                Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (b != null) {
                    b.setBackgroundResource(R.drawable.dialog_button);
                }
                b = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (b != null) {
                    b.setBackgroundResource(R.drawable.dialog_button);
                }
            }catch(Exception e){

            }
        }

        class Player2SelectionListener implements OnItemSelectedListener {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View arg1,
					int row, long arg3) {
				// Mirrors the white listener: a local choice is saved, and a network choice starts
				// setup for turn 1.
				if(getPlayerType(row) != GameEngine.NETWORK_PLAYER_TYPE){
					gameConfig.player[1] = getPlayerId(row);
					gameConfig.saveConfigs();
				}else{
                    gameConfig.player[1] = getPlayerId(row);
                    prepareNetworkDialog(1);
                }
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		}
		
		
		/**
		 * Turns a player id into a main-spinner row. Non-negative ids are already rows. Negative
		 * ids map to size - (id + 1); with three names, id -1 gives row 3 and id -2 gives row 4.
		 */
		int getSelectedId(int value){

			if(value<0){
				if(value < 0){
					value = gameConfig.playerNames.size()-(value+1);
				}else{
					value = 0;
				}
			}
			return value;
		}
		
		/**
		 * Inverse of getSelectedId. Rows below playerNames.size() are ids; later rows become
		 * negative ids, so with three names row 3 gives -1 and row 5 gives -3.
		 */
		int getPlayerId(int value){
			if(value>=gameConfig.playerNames.size()){
				return -(value-gameConfig.playerNames.size()+1);
			}
			return value;
		}
		
		/**
		 * Named rows return their stored type; basic rows return their offset into basicPlayers,
		 * so with three names row 5 has type 2.
		 */
		int getPlayerType(int value){
			if(value<gameConfig.playerNames.size()){
				return gameConfig.playerTypes.get(value);
			}else{
				return (value-gameConfig.playerNames.size());
			}
		}
		
		void showAddNewPlayer(){
			// Prompts only when the list of named players is empty.
			if(gameConfig.playerNames.size()>0) return;
			AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());

            LayoutInflater inflater = this.getActivity().getLayoutInflater();
            final Activity activity = this.getActivity();
            final View customView = inflater.inflate(R.layout.dialog_new_player, null);
            builder.setView(customView);

			builder.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {

                           String nameTxt = ((EditText) customView.findViewById(R.id.username)).getText().toString().trim();
                           // An empty name shows only a toast; the dialog still closes, and the
                           // prompt comes back on the next resume.
                           if("".equals(nameTxt)){
                               Toast.makeText(activity, "Name should be non-empty.", Toast.LENGTH_SHORT).show();
                           }else {
                               // The new player takes index 0 and becomes white, and the spinners
                               // are rebuilt so the new row appears.
                               gameConfig.addPlayer(nameTxt, 0);
                               gameConfig.player[0] = 0;
                               gameConfig.saveConfigs();
                               Toast.makeText(activity, nameTxt + " is added as a player.", Toast.LENGTH_SHORT).show();
                               loadValuesToSpinner();
                           }
			           }
			       });
			
			
			AlertDialog dialog = builder.create();
			dialog.show();
			applyDialogButtonTheme(dialog);
		}

		void showResumeAlert(){
			final int player0 = gameConfig.player[0];
			final int player1 = gameConfig.player[1];
			final int gameId = gameConfig.gameId;
            final boolean isPlayingNetwork = gameConfig.isPlayingNetwok;

			// Offers a resume only when a game is in progress or a saved board id is set.
			if(gameConfig.gameInProgress || gameId != -1){

                final Activity activity = getActivity();

				AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
                // An unfinished game gets a plain question; a finished board instead shows its
                // running results.
                if(gameConfig.gameInProgress) {
                    builder.setMessage("Game is in progress. Do you want to resume it?");
                }else{

                    View customView = activity.getLayoutInflater().inflate(R.layout.dialog_game_results, null);
                    builder.setView(customView);

                    TextView textMessage = (TextView) customView.findViewById(R.id.textMessage);
                    textMessage.setText("Do you want to resume the last game board?");

                    TextView textResults = (TextView) customView.findViewById(R.id.textResults);
                    TextView playera = (TextView) customView.findViewById(R.id.playera);
                    TextView playerb = (TextView) customView.findViewById(R.id.playerb);
                    TextView scorea = (TextView) customView.findViewById(R.id.scorea);
                    TextView scoreb = (TextView) customView.findViewById(R.id.scoreb);

                    if(gameConfig != null){
                        // matches is the sum of both scores, and the text uses the singular form
                        // only when it is exactly 1.
                        int matches = gameConfig.score1+gameConfig.score2;
                        if(matches == 1){
                            textResults.setText("Results of the board: (1 game)");
                        }else {
                            textResults.setText("Results of the board: (" + matches + " games)");
                        }
                        // The leader is listed first in bold with its score; on a tie, both
                        // players keep their own order and are marked as tied.
                        if (gameConfig.score1 > gameConfig.score2) {
                            playera.setText(gameConfig.getPlayerName(0) + " (leads)");
                            playerb.setText("" + gameConfig.getPlayerName(1));
                            scorea.setText("" + gameConfig.score1);
                            scoreb.setText("" + gameConfig.score2);
                            playera.setTypeface(null, Typeface.BOLD);
                            scorea.setTypeface(null, Typeface.BOLD);
                            playerb.setTypeface(null, Typeface.ITALIC);
                            scoreb.setTypeface(null, Typeface.ITALIC);
                        } else if (gameConfig.score2 > gameConfig.score1) {
                            playera.setText(gameConfig.getPlayerName(1) + " (leads)");
                            playerb.setText("" + gameConfig.getPlayerName(0));
                            scorea.setText("" + gameConfig.score2);
                            scoreb.setText("" + gameConfig.score1);
                            playera.setTypeface(null, Typeface.BOLD);
                            scorea.setTypeface(null, Typeface.BOLD);
                            playerb.setTypeface(null, Typeface.ITALIC);
                            scoreb.setTypeface(null, Typeface.ITALIC);
                        } else {
                            playera.setText(gameConfig.getPlayerName(0) + " (ties)");
                            playerb.setText(gameConfig.getPlayerName(1) + " (ties)");
                            scorea.setText("" + gameConfig.score1);
                            scoreb.setText("" + gameConfig.score2);
                            playera.setTypeface(null, Typeface.NORMAL);
                            scorea.setTypeface(null, Typeface.NORMAL);
                            playerb.setTypeface(null, Typeface.NORMAL);
                            scoreb.setTypeface(null, Typeface.NORMAL);
                        }
                    }
                }
				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   // Restores the values copied before onResume reset them, then
				        	   // enters the game.
				        	   gameConfig.player[0] = player0;
				        	   gameConfig.player[1] = player1;
				        	   gameConfig.gameId = gameId;
                               gameConfig.isPlayingNetwok = isPlayingNetwork;
                               startActivity(new Intent(activity, GameActivity.class));
				           }
				       });
				builder.setNegativeButton(R.string.no, new GameSelectorActivity.PlaceholderFragment.ResumeDeclineListener());
				AlertDialog dialog = builder.create();
				dialog.show();
				applyDialogButtonTheme(dialog);
			}
			// gameId is cleared whether or not the dialog appears; only the Yes button puts the
			// copied id back.
			gameConfig.gameId = -1;
		}

        void showInivitationDialog(
                String inviterName, 			// Name of the inviter
                String inviterIPAddress,		//IP of the inviter
                int playingTurn,   // 0 - this device plays "white", 1 - "black"
                String inviterForwardedIP,
                BluetoothDevice bluetoothDevice,
                String networkToken){

			AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            LayoutInflater inflater = this.getActivity().getLayoutInflater();
            View customView = inflater.inflate(R.layout.dialog_accept, null);
            builder.setView(customView);

            TextView textView = (TextView)customView.findViewById(R.id.text_message);
            TextView playerView = (TextView)customView.findViewById(R.id.playerx_label);
            Spinner spinner = (Spinner)customView.findViewById(R.id.playerx_spinner);
            TextView playerView2 = (TextView)customView.findViewById(R.id.playerx_label2);
            Spinner spinner2 = (Spinner)customView.findViewById(R.id.playerx_spinner2);

            // Both lookup tables are rebuilt here, so their rows match these two lists.
            List<String> list = getNetworklessSpinnerValues();
            List<String> list2 = getNetworkedSpinnerValues();

            // When this device plays black, the lists swap places: the first spinner, which always
            // sets player[0], gets the network players.
            if(playingTurn==1){
                List<String> tmp = list;
                list = list2;
                list2 = tmp;
            }

            ArrayAdapter<String> spinnerArrayAdapter =
                    new ArrayAdapter<String>(getActivity(),
                            android.R.layout.simple_spinner_item, list);
            spinnerArrayAdapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(spinnerArrayAdapter);

            ArrayAdapter<String> spinnerArrayAdapter2 =
                    new ArrayAdapter<String>(getActivity(),
                            android.R.layout.simple_spinner_item, list2);
            spinnerArrayAdapter2.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item);
            spinner2.setAdapter(spinnerArrayAdapter2);
            final int firstSpinnerTurn = playingTurn;


            spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapter, View arg1,
                                           int row, long arg3) {
                    try{
                        if(firstSpinnerTurn==0) {
                            // Spinner rows go through the table to a main-spinner row and then to
                            // an id. With names A(0), B(4), C(0), local row 1 gives row 2, id 2
                            // (C), and network row 1 gives row 7, id -5.
                            gameConfig.player[0] = getPlayerId(networkLessPlayerToPlayerId.get(row));
                        }else{
                            gameConfig.player[0] = getPlayerId(networkedPlayerToPlayerId.get(row));
                        }
                    }catch(Exception e){}
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            final int secondSpinnerTurn = playingTurn;
            spinner2.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapter, View arg1,
                                           int row, long arg3) {
                    try {
                        if(secondSpinnerTurn==1) {
                            gameConfig.player[1] = getPlayerId(networkLessPlayerToPlayerId.get(row));
                        }else{
                            gameConfig.player[1] = getPlayerId(networkedPlayerToPlayerId.get(row));
                        }
                    }catch(Exception e){}
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });


            // The location text is built from whichever of the two addresses are known.
            final String locationIP = getRemoteLocationString(inviterIPAddress, inviterForwardedIP);
            textView.setText(inviterName + locationIP + " is inviting you to play Carrom 2017 Pro. You will be playing for " +
            ((playingTurn==0) ? "white":"black") + ".");

            if(playingTurn==0) { // you're white
                playerView.setText("You");
                playerView2.setText("Network");
                // The main spinner's row is looked up in the local list, which leaves out network
                // players.
                int selected = networkLessPlayerToPlayerId.indexOf(getSelectedId(gameConfig.player[0]));
                // If the current player on this side is not type 0, the first local row is chosen
                // instead.
                if(gameConfig.getPlayerType(0)!=0){
                    selected = 0;
                }
                spinner.setSelection(selected);
                spinner2.setSelection(0);
            }else if(playingTurn==1){
                playerView2.setText("You");
                playerView.setText("Network");
                int selected = networkLessPlayerToPlayerId.indexOf(getSelectedId(gameConfig.player[1]));
                if(gameConfig.getPlayerType(1)!=0){
                    selected = 0;
                }
                spinner2.setSelection(selected);
                spinner.setSelection(0);
            }

            final String networkToken2 = networkToken;
            final BluetoothDevice bluetoothDevice2 = bluetoothDevice;
            final String inviterIPAddress2 = inviterIPAddress;
            final GameSelectorActivity.PlaceholderFragment fragment = this;
            final String inviterName2 = inviterName;

			builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {

                           // The token is stored in the config before it is sent with the reply.
                           gameConfig.networkToken = networkToken2;

                           UnicastClient unicastClient;
                           // Sends "3," followed by the token, either over Bluetooth to the
                           // inviting device or to the inviter's address on startingPort + 1.
                           if(gameConfig.useBluetooth ) {
                               BTUnicastClient btUnicastClient = new BTUnicastClient(
                                       bluetoothDevice2.getAddress(), fragment.getActivity());
                               btUnicastClient.sendMessage("3,"+gameConfig.networkToken);
                           }else {
                               unicastClient = new UnicastClient(inviterIPAddress2, gameConfig.startingPort + 1);
                               unicastClient.sendMessage("3," + gameConfig.networkToken);
                           }

                           // Bluetooth replies wait one second before the toast and the game
                           // start.
                           if(gameConfig.useBluetooth){
                               try{
                                   Thread.sleep(1000);
                               }catch (Exception e){}
                           }
                           Toast.makeText(fragment.getActivity(),
                                   "The game with " + inviterName2 + locationIP + " is starting...",
                                   Toast.LENGTH_SHORT).show();

                           // This device joins as guest: it keeps the inviter's address and is
                           // marked as playing over the network but not as host.
                           gameConfig.remoteIp = inviterIPAddress2;
                           gameConfig.isNetwokHost = false;
                           gameConfig.isPlayingNetwok = true;

                           dbAdapter.addValue("carromPieces", "0");
                           fragment.startActivity(new Intent(fragment.getActivity(), GameActivity.class));
                       }
			       });


            final BluetoothDevice bluetoothDevice3 = bluetoothDevice;
            final String inviterIPAddress3 = inviterIPAddress;
			builder.setNegativeButton(R.string.reject, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    UnicastClient unicastClient;

                    // Rejecting sends "4" over the same transport, then puts the network seats
                    // back to defaults.
                    if(gameConfig.useBluetooth ) {
                        BTUnicastClient btUnicastClient = new BTUnicastClient(
                                bluetoothDevice3.getAddress(), fragment.getActivity());
                        btUnicastClient.sendMessage("4");
                    }else{
                        unicastClient = new UnicastClient(inviterIPAddress3, gameConfig.startingPort + 1);
                        unicastClient.sendMessage("4");
                    }

                    try{
                        resetNetworkPlayers();
                        loadSpinners();
                    }catch(Exception e){

                    }
                }
            });


            // Any earlier invitation dialog is dismissed, so only the newest one stays on screen
            // and tracked.
            try{
                if(invitationDialog!=null) {
                    invitationDialog.dismiss();
                }
            }catch(Exception e){

            }
			invitationDialog = builder.create();
			invitationDialog.show();
			applyDialogButtonTheme(invitationDialog);
		}


        /**
         * Reset to false on each resume and pause.
         */
        boolean networkWaitingState;

		void showWaitingForDialog(	String inviteeName, 			// Name of the player being invited
						  String inviteeIPAddress,		//IP of the player being invited
						  String invitedInternalIP
						    ){
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            View customView = this.getActivity().getLayoutInflater().inflate(R.layout.dialog_waiting, null);
            builder.setView(customView);

            // The thread gets the message view to update; its dialog is set just before start, so
            // the thread has it from its first run.
            waitingThread = new WaitingThread(this,
                    (TextView)customView.findViewById(R.id.wating_message),
                    inviteeName, inviteeIPAddress, invitedInternalIP);

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                    // Cancel flags the thread to stop and undoes the network seat choice.
                    waitingThread.done = true;
                   try{
                       resetNetworkPlayers();
                       loadSpinners();
                    }catch(Exception e){

                   }
                   }
               });

            try{
                if(waitingDialog!=null) {
                    waitingDialog.dismiss();
                }
            }catch(Exception e){

            }
            waitingDialog = builder.create();
            waitingDialog.show();
            applyDialogButtonTheme(waitingDialog);
            waitingThread.dialog = waitingDialog;
            waitingThread.start();
		}

        /**
         * Informational only; Close just dismisses the dialog.
         */
        void showVersionNotCompatibleDialog(){

            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            builder.setMessage("Carrom 2017 Pro apps running in the two devices are " +
                    "not compatible. " +
                    "Update both the devices to the latest version to play in the network.");
            builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            applyDialogButtonTheme(dialog);
        }

        String getRemoteLocationString(String remoteIP, String forwardedIP){
            String s = "";
            if(remoteIP==null && forwardedIP!=null){
                s = "(@" + forwardedIP + ")";
            }else if(remoteIP!=null && forwardedIP==null){
                s = "(@" + remoteIP + ")";
            }else if(remoteIP!=null && forwardedIP!=null){
                s = "(@" + remoteIP + "-" + forwardedIP + ")";
            }
            return s;
        }
	}
}
