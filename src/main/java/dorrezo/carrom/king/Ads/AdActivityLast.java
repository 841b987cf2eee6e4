/*
 * Runs the exit screen: a "yes" button that leaves to the home screen, a "no" button that shows an
 * interstitial or goes to AdActivityFirst, and a three-column grid of promoted apps. onCreate
 * wires the views and starts AdDataExitFetch. On a worker thread, that task posts this package's
 * name to the ad service and fills the shared exit list in Ads_MoreApps. Back on the main thread,
 * showAd reads that shared list and binds it. Tapping a grid item opens that app's store page.
 */
package dorrezo.carrom.king.Ads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import dorrezo.carrom.king.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdActivityLast extends AppCompatActivity {

    private LinearLayout exit_yes, exit_no;
    private TextView tvprivacyandpolicy;
    //arraylist for ads
    ArrayList<Ads_MoreApps> arrAdData = new ArrayList<>();
    private RecyclerView recycle_exit;
    private InterstitialAd mInterstitialAd;
    /**
     * Holds the last ResponseCode parsed by getAdDataExit; 1 together with a true Result means the
     * data block is read.
     */
    int success = 0;



    // Request for interstitial ad
    private void requestNewInterstitial() {

        // Each call builds a new request and starts a load. onAdClosed calls this again, so
        // another ad can be loading after one is shown.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID") // Put in your test device's ID here
                .build();

        //load ad using adRequest object
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ads_activity_close);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //load interstitial ad
        mInterstitialAd = new InterstitialAd(this);
        // With the flag off, or if setup throws (the exception is swallowed), the interstitial
        // never loads, so isLoaded() stays false and "no" goes straight to AdActivityFirst.
        if (Ads_Static_Data.is_Ads_Active) {
            try {
                // Set adUnit ID of the ad
                mInterstitialAd.setAdUnitId(Ads_Static_Data.ADMOB_INTRESTITIAL_AD_PUB_ID2);
                // Set ad listener on the ad
                mInterstitialAd.setAdListener(new AdListener() {
                    public void onAdLoaded() {
                    }

                    // Runs after the user dismisses a shown interstitial; this is where the "no"
                    // path continues when an ad was available.
                    @Override
                    public void onAdClosed() {
                        // finish current activity
                        Intent intent = new Intent(AdActivityLast.this, AdActivityFirst.class);
                        startActivity(intent);
                        finish();

                        //again load ad
                        requestNewInterstitial();

                    }
                });

                //call for interstitial ad
                requestNewInterstitial();

            } catch (Exception e) {
            }
        }

        // yes button code
        exit_yes = (LinearLayout) findViewById(R.id.exit_yes);

        final Animation animation = new AlphaAnimation((float) 0.0, 1); //Change alpha from invisible to fully visible

        animation.setDuration(500); // duration - half a second
        animation.setStartOffset(20); // start animation after 20 milliseconds
        animation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the button will fade back in
        animation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely

        //no button code
        exit_no = (LinearLayout) findViewById(R.id.exit_no);
        // The exit caption and the privacy label both use the bundled Gorditas_Bold.ttf asset;
        // createFromAsset fails at runtime if that file is absent.
        TextView txt_exit = (TextView) findViewById(R.id.txt_exit);
        Typeface type11=Typeface.createFromAsset(getAssets(),"Gorditas_Bold.ttf");
        txt_exit.setTypeface(type11);

        //textview privacy & policy
        tvprivacyandpolicy = (TextView) findViewById(R.id.tvprivacyandpolicy);
        Typeface type = Typeface.createFromAsset(getAssets(), "Gorditas_Bold.ttf");
        tvprivacyandpolicy.setTypeface(type);

        // ACTION_MAIN with CATEGORY_HOME opens the launcher; finish() then removes this screen so
        // returning to the app does not land here.
        exit_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
                finish();
            }
        });

        //handling no button for ad
        exit_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When shown, navigation is left to onAdClosed; otherwise it happens here at once.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    //generate intent for go to ad screen if ad is not loaded
                    Intent intent = new Intent(AdActivityLast.this, AdActivityFirst.class);
                    startActivity(intent);
                    finish();

                }
            }
        });

        //recyclerview for ads
        recycle_exit = (RecyclerView) findViewById(R.id.recycle_exit);
        recycle_exit.setHasFixedSize(true);
        recycle_exit.setLayoutFrozen(true);
        // Three columns, filled row by row; for example 7 entries give rows of 3, 3 and 1.
        GridLayoutManager llm = new GridLayoutManager(this, 3);
        llm.setOrientation(GridLayoutManager.VERTICAL);
        recycle_exit.setLayoutManager(llm);

        // arrAdData is this instance's own list; when it is empty, the network fetch runs and
        // showAd is called from its onPostExecute.
        if (arrAdData.size() > 0) {
            showAd();
        } else {
            new AdDataExitFetch().execute();
        }
    }

    /**
     * Binds one Ads_MoreApps per cell: Picasso loads the icon from its URL string, and the name is
     * shown in Caviar_Dreams_Bold.ttf. The item count is the size of the list passed in.
     */
    public class AdViewAdapter extends RecyclerView.Adapter<Ads_MoreApps_Holder> {
        Context context;
        int layoutResourceId;
        ArrayList<Ads_MoreApps> data = new ArrayList<Ads_MoreApps>();

        public AdViewAdapter() {
            super();
        }

        /**
         * Keeps the given list reference, so later changes to that same list are visible to the
         * adapter.
         */
        public AdViewAdapter(Context context, ArrayList<Ads_MoreApps> data) {
            this.data = data;
            this.context = context;
        }

        @Override
        public Ads_MoreApps_Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ads_adview_listitem, parent, false);
            Ads_MoreApps_Holder viewHolder = new Ads_MoreApps_Holder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(Ads_MoreApps_Holder holder, int position) {
            // RecyclerView passes positions from 0 up to getItemCount() - 1.
            Ads_MoreApps adData = data.get(position);
            String url = adData.getApp_icon();
            Picasso.with(context).load(url).into(holder.appicon);

            //textview with custom typeface
            Typeface type2=Typeface.createFromAsset(getAssets(),"Caviar_Dreams_Bold.ttf");
            holder.appname.setTypeface(type2);

            holder.appname.setText(adData.getApp_name());
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    /**
     * Called only from AdDataExitFetch.doInBackground, so the blocking HTTP call runs off the main
     * thread. It sends one form field, packagename, to HOST_URL + get_all_ads_service.php. Only
     * when Result is true and ResponseCode is 1 does it read data.bottom_app. Protocol and IO
     * failures are ignored; JSON errors are logged. In every failure case the lists keep whatever
     * was added before the failure.
     */
    private void getAdDataExit() {
        String adurl = Ads_Static_Data.HOST_URL + "get_all_ads_service.php";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(adurl);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("packagename", getPackageName()));

            //add parameters to the request body
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            String result = EntityUtils.toString(response.getEntity());
            Log.e("Response AdPopup: ", "" + result);

            if (result != null) {
                JSONObject jsonObject = new JSONObject(result);
                success = jsonObject.getInt("ResponseCode");
                Boolean bool = jsonObject.getBoolean("Result");
                if (bool && success == 1) {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                    JSONArray jsonArray_top = jsonObject1.getJSONArray("bottom_app");
                    for (int i = 0; i < jsonArray_top.length(); i++) {
                        JSONObject jsonObject_top = jsonArray_top.getJSONObject(i);
                        String app_name = jsonObject_top.getString("app_name");
                        // Removes every tab-plus-space pair; for example "Ludo\t King" becomes
                        // "LudoKing".
                        app_name = app_name.replace("\t ", "");
                        String package_name = jsonObject_top.getString("package_name");
                        String app_icon = jsonObject_top.getString("app_icon");

                        Ads_MoreApps adData = new Ads_MoreApps();
                        adData.setApp_name(app_name);
                        adData.setPackage_name(package_name);
                        adData.setApp_icon(app_icon);

                        arrAdData.add(adData);
                        // This runs inside the loop, so after each entry the shared exit list
                        // points to this same arrAdData. If a later entry fails to parse, the
                        // earlier entries are already published.
                        Ads_MoreApps.setArrAdDataExit(arrAdData);
                    }
                }
            }

        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } catch (JSONException e) {
            Log.e("Error", e.toString());
        }
    }

    /**
     * The fetch runs in doInBackground. onPostExecute runs on the main thread, so showAd can touch
     * the RecyclerView; it is called even when the fetch failed.
     */
    private class AdDataExitFetch extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            getAdDataExit();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            showAd();
        }
    }

    /**
     * Replaces arrAdData with the shared exit list, so the grid shows what the last successful
     * fetch in this process stored. That list is empty if nothing has been stored yet, and then
     * nothing is bound.
     */
    private void showAd() {
        arrAdData = Ads_MoreApps.getArrAdDataExit();
        Boolean isAdVisible = (arrAdData.size() > 0);
        if (isAdVisible) {
            AdViewAdapter adViewAdapter = new AdViewAdapter(AdActivityLast.this, arrAdData);
            recycle_exit.setAdapter(adViewAdapter);
            Ads_ClickManager.addTo(recycle_exit).setOnItemClickListener(new Ads_ClickManager.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                    // Only the package name affects the store link; the app name is passed along
                    // but not used by gotoAppStore.
                    gotoAppStore(arrAdData.get(position).getApp_name(), arrAdData.get(position).getPackage_name());
                    arrAdData.get(position).getIcon_uri();
                }
            });
        } else {
            callWhenAdNotVisible();
        }
    }

    private void callWhenAdNotVisible() {
    }

    private void gotoAppStore(String appname, String packagename) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packagename)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packagename)));
        }

    }

    // handle back button press
    @Override
    public void onBackPressed() {

            // super is not called and finish() is not called, so back opens AdActivityFirst on top
            // and this screen stays in the back stack.
            Intent intent = new Intent(this, AdActivityFirst.class);
            startActivity(intent);

    }
}
