/*
 * Runs the settings screen. The activity loads its layout and starts a banner when ads are on. The
 * fragment links five buttons to back, players, port, sound and view actions. The view and player
 * buttons may first show an interstitial, and that ad's close callback then opens the screen the
 * user asked for, using the view and ad id saved at click time. Each onResume opens the database
 * and loads a new GameConfig, and onPause saves it and closes the database. PortSettings edits the
 * starting port and the choice between network and Bluetooth in an AlertDialog.
 */
package dorrezo.carrom.king;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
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

public class SettingsActivity extends FragmentActivity {
    private AdView mAdView;
    private  Banner banner;
    public  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        // The banner is looked up and shown only when the ads flag is on; otherwise the banner
        // view is left alone.
        if (Ads_Static_Data.is_Ads_Active) {

            RelativeLayout relativeLayout=(RelativeLayout)findViewById(R.id.banerads);

            banner = (Banner)findViewById(R.id.startAppBanner1);
            banner.showBanner();
        }
    }
    /**
     * The dialog is built once in the constructor, and show() must then be called to fill the
     * widgets from gameConfig and attach the reset handler. gameConfig changes only in the Close
     * handler.
     */
    static  class  PortSettings  {
        Activity activity;
        AlertDialog dialog;
        GameConfig gameConfig;
        View customView;
        public  PortSettings(Activity activity,GameConfig gameConfig) {
            this.activity = activity;
            this.gameConfig = gameConfig;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            customView = activity.getLayoutInflater().inflate(R.layout.dialog_port_settings, null);
            builder.setView(customView);
            // Close is the only path that writes to gameConfig, so leaving the dialog any other
            // way keeps the old port and transport.
            builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {

                    int port = gameConfig.startingPort;
                    int port1 = 0;
                    try {
                        // Any parse failure, such as empty text or non-digits, leaves port1 at 0,
                        // and the range check below then rejects it.
                        port1 = Integer.parseInt(((EditText)customView.findViewById(R.id.editPort)).getText().toString());
                    } catch (Exception ie) {
                    }

                    // Strict bounds accept 1025 through 65533: 1024 and 65534 fail, and 4446
                    // passes.
                    boolean accepted = (port1 > 1024) & (port1 < 65534);

                    // On rejection neither the port nor the Bluetooth choice is stored, so both
                    // keep their earlier values.
                    if (!accepted) {
                        Toast.makeText(activity, "Port number should be between 1025 and 65532.", Toast.LENGTH_LONG).show();
                    } else {
                        gameConfig.startingPort = port1;
                        // radioButton2 is the Bluetooth option, and any other state means network
                        // play.
                        if (((RadioButton)customView.findViewById(R.id.radioButton2)).isChecked() ) {
                            gameConfig.useBluetooth = true;
                        } else {
                            gameConfig.useBluetooth = false;
                        }
                    }
                }
            });
            dialog = builder.create();
        }
        public void show() {
            dialog.show();
            // The positive button is looked up only after show(), and the null check skips the
            // styling when no button comes back.
            Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if(b != null) {
                b.setBackgroundResource(R.drawable.dialog_button);
            }
            final EditText editText = (EditText)customView.findViewById(R.id.editPort);
            final RadioButton radioButton1 = (RadioButton)customView.findViewById(R.id.radioButton1);
            final RadioButton radioButton2 = (RadioButton)customView.findViewById(R.id.radioButton2);
            // A null default adapter means the device has no Bluetooth, so the Bluetooth option is
            // disabled and the explanation text is replaced.
            if (BluetoothAdapter.getDefaultAdapter() == null) {
                radioButton2.setEnabled(false);
                TextView textView=(TextView)customView.findViewById(R.id.textView3);
                textView.setText("Your device doesn't have Bluetooth. Therefore bluetooth game play is not availble in your device.");
            }

            // The widgets show the last accepted config, so reopening the dialog shows the values
            // from the previous Close.
            editText.setText("" + gameConfig.startingPort);
            radioButton1.setChecked(!gameConfig.useBluetooth);
            radioButton2.setChecked(gameConfig.useBluetooth);

            ((Button)customView.findViewById(R.id.button_reset))
                    .setOnClickListener(new View.OnClickListener() {
                        // Reset only changes the widgets to port 4446 and the non-Bluetooth
                        // option. The config takes these values only if Close then accepts them.
                        public void onClick(View v) {
                            editText.setText("4446");
                            radioButton1.setChecked(true);
                            radioButton2.setChecked(false);
                        }

                    });
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment implements View.OnClickListener {
        /**
         * Created in onResume, so the click handlers that use it rely on the fragment having
         * resumed.
         */
        PlayerManagerDialog playerManager = null;
        GameConfig gameConfig;
        CarromDbAdapter dbAdapter;
        /**
         * clickedView, fbadd_id and googleadd_id are set in onClick and read by the ad close
         * callbacks to decide which screen to open after the ad.
         */
        private View clickedView;
        private InterstitialAd interstitialAd;
        private com.google.android.gms.ads.InterstitialAd  mInterstitialAd;
        private  int  fbadd_id,googleadd_id;

        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

            rootView.findViewById(R.id.button_back).setOnClickListener(this);
            rootView.findViewById(R.id.button_manage_players).setOnClickListener(this);
            rootView.findViewById(R.id.button_port).setOnClickListener(this);
            rootView.findViewById(R.id.button_sound).setOnClickListener(this);
            rootView.findViewById(R.id.button_view).setOnClickListener(this);


            // The Facebook ad object is always created, but it is loaded and given a listener only
            // when ads are active.
            interstitialAd = new InterstitialAd(getContext(), Ads_Static_Data.FB_INTRESTITIAL_AD_PUB_ID2);
            if(Ads_Static_Data.is_Ads_Active) {
                interstitialAd.loadAd();


                try {
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {

                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            // An id of 0 opens view settings once the ad closes, and the other ids
                            // do nothing here. Either way a new ad is loaded for the next tap.
                            if(fbadd_id==0) {
                                onClickView(clickedView);
                            }
                            else   if(fbadd_id==1) {
                            }
                            else   if(fbadd_id==2) {
                            }
                            else   if(fbadd_id==3) {
                            }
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

                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }
                    });
                }
                catch(Exception ed)
                {

                }

            }
            //For Adding Google Interstial Ads
            mInterstitialAd= new com.google.android.gms.ads.InterstitialAd(getContext());
            // The Google interstitial gets its unit id, listener and first load only when ads are
            // active.
            if(Ads_Static_Data.is_Ads_Active) {
                try {
                    mInterstitialAd.setAdUnitId(Ads_Static_Data.ADMOB_INTRESTITIAL_AD_PUB_ID2);
                    mInterstitialAd.setAdListener(new AdListener() {
                        @SuppressLint("NewApi")
                        @Override
                        public void onAdClosed() {

                            // An id of 0 reopens view settings and 1 opens the player manager,
                            // both with the view saved at click time. A new ad is then requested.
                            if(googleadd_id==0) {
                                onClickView(clickedView);
                            }
                            else   if(googleadd_id==1) {
                                onClickManagePlayers(clickedView);
                            }
                            else   if(googleadd_id==2) {
                            }
                            else   if(googleadd_id==3) {
                            }
                            requestNewInterstitial();
                        }

                        @Override
                        public void onAdLoaded() {

                        }
                    });

                    requestNewInterstitial();
                }
                catch(Exception ew)
                {

                }
            }

            return rootView;
        }
        /**
         * Loads a fresh ad into mInterstitialAd. It runs at setup and after every close, so an ad
         * may be ready for the next tap.
         */
        private void requestNewInterstitial() {
            final AdRequest adRequest = new AdRequest.Builder()

                    .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                    .build();
            mInterstitialAd.loadAd(adRequest);
        }

        @Override
        public void onClick(View v) {

            // Saved before dispatch so an ad callback can later pass it to the handler it defers.
            clickedView = v;
            switch (v.getId()) {
                case R.id.button_back:
                    onClickBack(v);
                    break;
                case R.id.button_manage_players:
                    // If a Google ad is ready it is shown and the player dialog waits for
                    // onAdClosed. Otherwise the dialog opens at once, followed by a StartApp ad.
                    googleadd_id = 1;
                    if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {

                        onClickManagePlayers(v);
                        if (Ads_Static_Data.START_APP_ID != "") {
                            StartAppAd.showAd(getContext());
                        }
                    }
                    break;
                // The port and back buttons act at once and never show an ad.
                case R.id.button_port:
                    onClickPorts(v);
                    break;
                case R.id.button_sound:
                    // Sound settings open at once, followed by a StartApp ad.
                    onClickSound(v);
                    if (Ads_Static_Data.START_APP_ID != "") {
                        StartAppAd.showAd(getContext());
                    }
                    break;
                case R.id.button_view:
                    // Tries the Facebook interstitial first, then the Google one, and each defers
                    // the view dialog to its own close callback. If neither ad is ready, the
                    // dialog opens directly and a StartApp ad follows.
                    fbadd_id = 0;
                    if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                        interstitialAd.show();
                    } else {
                        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                            googleadd_id = 0;
                            mInterstitialAd.show();
                        } else {
                            onClickView(v);
                            if (Ads_Static_Data.START_APP_ID != "") {
                                StartAppAd.showAd(getContext());
                            }
                        }
                    }
                    break;
            }
        }
        @Override
        public void onResume() {
            super.onResume();
            // Each resume builds a new adapter, config and player manager, so the dialogs always
            // get the config that was just loaded.
            dbAdapter = new CarromDbAdapter(getActivity());
            dbAdapter.open();
            gameConfig = new GameConfig(dbAdapter);
            gameConfig.loadConfigs();
            playerManager=new PlayerManagerDialog(getActivity(),gameConfig);
        }
        @Override
        public void onPause() {
            super.onPause();
            // Hides the player dialog first, then saves the config while the adapter is still
            // open, and closes the adapter last.
            playerManager.hide();
            gameConfig.saveConfigs();
            if (dbAdapter != null) {
                dbAdapter.close();
            }
        }
        public void onClickBack(View view) {
            (getActivity()).finish();
        }
        public void onClickPorts(View view) {
            // Each tap builds a new dialog tied to the config from the latest onResume.
            new PortSettings(getActivity(), gameConfig).show();
        }
        public void onClickManagePlayers(View view) {
            playerManager.show();
        }
        public void onClickSound(View view) {
            new SoundSettings(getActivity(),gameConfig).show();
        }
        public void onClickView(View view) {
            new ViewSettings(getActivity(),gameConfig,null,null).show();
        }
    }
}
