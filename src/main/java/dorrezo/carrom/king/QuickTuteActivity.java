/*
 * Shows a quick-tips screen for beginners, built on the tutorial fragment from TuteActivity, with
 * optional ads. onCreate sets the layout and adds a banner only when Ads_Static_Data.is_Ads_Active
 * is true. PlaceholderFragment reuses the parent's view, routes prev and next to its own onClick,
 * loads interstitials, and on each resume relabels the buttons and starts tuteEngine at step 3.
 * While the step is 3, Prev replays and Next switches to the full tutorial by restoring the
 * labels, resetting the step to -1 and handing on to the parent's onClickNext.
 */
package dorrezo.carrom.king;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import dorrezo.carrom.king.Ads.Ads_Static_Data;

public class QuickTuteActivity extends FragmentActivity {
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quicktute);

        if (Ads_Static_Data.is_Ads_Active == true) {
            // The banner uses the library's fixed 50-high size and goes into banner_container;
            // with ads off the container stays empty.
            AdView fbav = new AdView(this, Ads_Static_Data.FB_BANNER_PUB_ID, AdSize.BANNER_HEIGHT_50);
            LinearLayout li2 = (LinearLayout) findViewById(R.id.banner_container);
            li2.addView(fbav);

            fbav.loadAd();
        }

    }


    /**
     * The button fields are filled by adjustView, so revertView depends on adjustView having run
     * first, which onResume ensures.
     */
    public static class PlaceholderFragment extends TuteActivity.PlaceholderFragment {
        Button replayButton;
        Button prevButton;
        Button nextButton;
        Button skipButton;

        /**
         * Google Mobile Ads interstitial; this is the one onClick shows whenever a load has
         * finished.
         */
        private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
        /**
         * Facebook interstitial; it is loaded here and reloaded after each dismissal.
         */
        private InterstitialAd interstitialAd;

        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = super.onCreateView(inflater,
                    container, savedInstanceState);
            // Points prev and next at this fragment, so the onClick override below handles them
            // with the quick-tips behaviour.
            rootView.findViewById(R.id.button_prev).setOnClickListener(this);
            rootView.findViewById(R.id.button_next).setOnClickListener(this);
            // Create the interstitial.
            interstitialAd = new InterstitialAd(getContext(), Ads_Static_Data.FB_INTRESTITIAL_AD_PUB_ID2);

            // Load the ad and set the listener that reloads it once dismissed.
            if (Ads_Static_Data.is_Ads_Active == true) {
                interstitialAd.loadAd();

                try {
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {

                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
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

                } catch (Exception e) {

                }
            }

            // Created even with ads off, so the isLoaded checks in onClick always have an object;
            // with no ad unit set and no request made it never reports loaded, and nothing is
            // shown.
            mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getContext());
            if (Ads_Static_Data.is_Ads_Active == true) {
                try {
                    mInterstitialAd.setAdUnitId(Ads_Static_Data.ADMOB_INTRESTITIAL_AD_PUB_ID2);
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                        }

                        @Override
                        public void onAdClosed() {
                            // Requests the next ad as soon as one closes, so a later click can
                            // show it again.
                            requestNewInterstitial();

                        }
                    });
                    requestNewInterstitial();

                } catch (Exception e) {

                }
            }

            return rootView;
        }

        /**
         * Builds a request carrying a test-device entry and loads it into mInterstitialAd; it runs
         * once at setup and again after each close.
         */
        private void requestNewInterstitial() {
            final AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                    .build();
            mInterstitialAd.loadAd(adRequest);
        }

        @Override
        public void onClick(View v) {
            // Prev and next go to this class's handlers and any other id to the parent's onClick;
            // in every branch the interstitial follows the click if one is loaded.
            switch (v.getId()) {
                case R.id.button_prev:
                    onClickPrev(v);
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                    break;
                case R.id.button_next:
                    onClickNext(v);
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                    break;
                default:
                    super.onClick(v);
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
            }
        }

        /**
         * Uses the parent's secondaryOnResume, then sets step 3 on each resume, so returning to
         * the screen restarts the quick tips.
         */
        public void onResume() {
            super.secondaryOnResume();
            adjustView();
            tuteEngine.step = 3;
            tuteEngine.start();
        }

        /**
         * Needs getView to be non-null, so it must run after onCreateView; it hides the replay
         * button and extra text and relabels the buttons for the quick mode.
         */
        void adjustView() {
            replayButton = (Button) getView().findViewById(R.id.button_restart);
            prevButton = (Button) getView().findViewById(R.id.button_prev);
            nextButton = (Button) getView().findViewById(R.id.button_next);
            skipButton = (Button) getView().findViewById(R.id.button_skip);

            moreText.setVisibility(View.INVISIBLE);
            replayButton.setVisibility(View.INVISIBLE);
            prevButton.setText("Replay");
            titleText.setText("Quick Tips for Beginners");
            skipButton.setText("Skip...");
            nextButton.setText("Full Tutorial");
        }

        public void onClickPrev(View v) {

            // At step 3 the Prev button, labelled Replay, replays instead of stepping back.
            if (tuteEngine.step == 3)
                super.onClickReplay(v);
            else
                super.onClickPrev(v);

        }

        public void onClickNext(View v) {

            // At step 3 the Next button, labelled Full Tutorial, leaves quick mode through
            // revertView.
            if (tuteEngine.step == 3)
                revertView();
            else
                super.onClickNext(v);

        }

        /**
         * Undoes adjustView, then sets step to -1 and showAlert to false before calling the
         * parent's onClickNext with a null view, so the parent's next-step logic runs from -1.
         */
        void revertView() {
            moreText.setVisibility(View.VISIBLE);
            replayButton.setVisibility(View.VISIBLE);
            prevButton.setText("< Previous");
            skipButton.setText("Quit");
            nextButton.setText("Next >");

            tuteEngine.step = -1;
            showAlert = false;
            super.onClickNext(null);
        }

    }

}
