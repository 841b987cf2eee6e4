/*
 * Runs a full-screen launch screen with a start button to the game selector, a privacy-policy
 * button, an optional interstitial ad and a three-column grid of promoted apps. onCreate wires the
 * buttons. When ads are active, it also loads an interstitial; closing that ad sends the user to
 * the game selector and requests the next one. AdDataExitFetch makes a form POST on a background
 * thread, and getAdDataExit parses the reply into Ads_MoreApps items. Back on the UI thread,
 * showAd binds those items through AdViewAdapter and opens the store listing for a tapped item.
 */
package dorrezo.carrom.king.Ads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.onesignal.OneSignal;
import com.squareup.picasso.Picasso;

import dorrezo.carrom.king.GameSelectorActivity;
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

public class AdActivityFirst extends AppCompatActivity {
    RecyclerView ad_exit_recycle_view;
    /**
     * Promoted apps for the grid; getAdDataExit fills it on the background thread, then showAd
     * replaces it with the list that Ads_MoreApps hands back.
     */
    ArrayList<Ads_MoreApps> arrAdData = new ArrayList<>();
    /**
     * Last ResponseCode read from the server; the app list is parsed only when this is 1 and
     * Result is also true.
     */
    int success = 0;
    TextView tvprivacyandpolicy;
    private LinearLayout startbutton,privacypolicy;
    private RelativeLayout sb;
    private Context mContext;
    private InterstitialAd mInterstitialAd;
    LinearLayout llprivacy;
    /**
     * Builds a fresh request and starts loading it into mInterstitialAd, so mInterstitialAd must
     * already be set; it is called only inside the is_Ads_Active branch and from that ad's own
     * listener.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ads_activity_launch);
        mContext = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        OneSignal.startInit(this).init();

        privacypolicy = (LinearLayout)findViewById(R.id.policybtn);
        privacypolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(AdActivityFirst.this,
                        ActivityPrivacyPolicy.class);
                startActivity(myIntent);

            }
        });
        startbutton = (LinearLayout)findViewById(R.id.startbtn);
        startbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(AdActivityFirst.this, GameSelectorActivity.class);
                startActivity(intent);
            }
        });


        // The interstitial is created only when ads are switched on; any exception while setting
        // it up is swallowed, and the rest of the screen is built without it.
        if (Ads_Static_Data.is_Ads_Active) {
            try {
                mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd.setAdUnitId(Ads_Static_Data.ADMOB_INTRESTITIAL_AD_PUB_ID1);

                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {

                    }

                    // Closing the ad leads to the same game selector that the start button opens,
                    // and a new ad is requested so the next one is already loading.
                    @Override
                    public void onAdClosed() {
                        Intent intent = new Intent(AdActivityFirst.this, GameSelectorActivity.class);
                        startActivity(intent);
                        requestNewInterstitial();

                    }

                });


                requestNewInterstitial();
            } catch (Exception e) {
            }
        }
        tvprivacyandpolicy = (TextView)findViewById(R.id.tvprivacyandpolicy);
        Typeface type1 = Typeface.createFromAsset(getAssets(),"Gorditas_Bold.ttf");
        tvprivacyandpolicy.setTypeface(type1);

        ad_exit_recycle_view = (RecyclerView) findViewById(R.id.fragment_app_inter_recycle_view);
        ad_exit_recycle_view.setHasFixedSize(true);
        ad_exit_recycle_view.setLayoutFrozen(true);
        // Three columns, filled row by row from the top.
        GridLayoutManager llm = new GridLayoutManager(this, 3);
        llm.setOrientation(GridLayoutManager.VERTICAL);
        ad_exit_recycle_view.setLayoutManager(llm);




        // On a fresh instance the field list is still empty, so the background fetch is started
        // here, and showAd runs when it finishes.
        if (arrAdData.size() > 0)
            showAd();
        else {
            AdDataExitFetch adDataExitFetch = new AdDataExitFetch();
            adDataExitFetch.execute();
        }

    }

    /**
     * Keeps the blocking network call off the UI thread: doInBackground performs the POST, and
     * onPostExecute, which Android runs on the UI thread, calls showAd so views are only touched
     * there.
     */
    private class AdDataExitFetch extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            getAdDataExit();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

                // Runs whether or not the fetch added any items; showAd decides what to show from
                // the list it reads back.
                showAd();
        }
    }

    /**
     * Posts the app's package name as form field packagename to get_all_ads_service.php under
     * HOST_URL, and expects JSON with ResponseCode, Result and data.top_app, an array of objects
     * holding app_name, package_name and app_icon; each entry is appended to arrAdData as an
     * Ads_MoreApps.
     */
    private void getAdDataExit() {
        String adurl = Ads_Static_Data.HOST_URL + "get_all_ads_service.php";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(adurl);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("packagename", getPackageName()));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));



            // Execute HTTP Post Request
            String result = "";

            HttpResponse response = httpclient.execute(httppost);
            result = EntityUtils.toString(response.getEntity());
            Log.e("Response AdPopup: ", ""+result);
            if (result != null) {
                JSONObject jsonObject = new JSONObject(result);
                success = jsonObject.getInt("ResponseCode");
                Boolean issuccess = jsonObject.getBoolean("Result");
                // Both checks must pass; for example, ResponseCode 1 with Result false adds
                // nothing and leaves the list unchanged.
                if (issuccess == true && success == 1) {
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    JSONArray jsonArray_top = dataObject.getJSONArray("top_app");

                    for (int i = 0; i < jsonArray_top.length(); i++) {

                        JSONObject jsonObject_top = jsonArray_top.getJSONObject(i);
                        String app_name = jsonObject_top.getString("app_name");
                        // Removes every tab-then-space pair, so "Carrom", a tab, a space and "Pro"
                        // becomes "CarromPro".
                        String app_name_update = app_name.replace("\t ", "");
                        String package_name = jsonObject_top.getString("package_name");
                        String app_icon = jsonObject_top.getString("app_icon");
                        Ads_MoreApps adData = new Ads_MoreApps();
                        adData.setApp_name(app_name_update);
                        adData.setPackage_name(package_name);
                        adData.setApp_icon(app_icon);

                        arrAdData.add(adData);
                        // The same list object is handed to Ads_MoreApps after each item, which is
                        // where showAd reads it back from.
                        Ads_MoreApps.setArrAdDataStart(arrAdData);
                    }
                }
            }

        } catch (ClientProtocolException e) {

        } catch (IOException e) {

        } catch (JSONException e) {
            // Only JSON errors are logged; protocol and network failures above are dropped
            // silently, and in every case items added before the failure stay in the list.
            Log.e("Error", e.toString());
        }
    }

    /**
     * Takes the list from Ads_MoreApps. With at least one item, it binds a new adapter, schedules
     * a scroll to the last cell and attaches a tap handler; with none, it calls
     * callWhenAdNotVisible.
     */
    private void showAd() {
        boolean isAdVisible;
        arrAdData = Ads_MoreApps.getArrAdDataStart();

        if (arrAdData.size() > 0) {
            isAdVisible = true;
        } else {
            isAdVisible = false;
        }
        if (isAdVisible) {
            final AdViewAdapter adViewAdapter = new AdViewAdapter(this, arrAdData);
            ad_exit_recycle_view.setAdapter(adViewAdapter);
            // Used as a delay in milliseconds: the scroll is posted to run 3000 ms after binding,
            // on a Handler created on this UI thread.
            final int scrollSpeed = 3000;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // With ten items this targets position 9, the last cell in the grid.
                    ad_exit_recycle_view.smoothScrollToPosition(adViewAdapter.getItemCount() - 1);
                }
            }, scrollSpeed);
            Ads_ClickManager.addTo(ad_exit_recycle_view).setOnItemClickListener(new Ads_ClickManager.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                    // position indexes the same arrAdData the adapter was built from, so a tap
                    // opens the listing of that cell's package.
                    gotoAppStore(arrAdData.get(position).getApp_name(),
                            arrAdData.get(position).getPackage_name());
                    arrAdData.get(position).getIcon_uri();


                }
            });
        } else {
            callWhenAdNotVisible();
        }
    }

    private void callWhenAdNotVisible() {

    }

    /**
     * Tries the market: scheme first; if no installed app can handle it, the
     * ActivityNotFoundException branch opens the same listing over http on the Play Store web
     * site.
     */
    private void gotoAppStore(String appname, String packagename){
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id="+packagename)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="+packagename)));
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens AdActivityLast; super.onBackPressed is not called, so this activity is not
        // finished here, and CLEAR_TOP closes any activities above an existing AdActivityLast in
        // the task.
        Intent intent = new Intent(this, AdActivityLast.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
        /**
         * As an inner class, this adapter uses the enclosing activity's assets to load the item
         * font.
         */
        public class AdViewAdapter extends RecyclerView.Adapter<Ads_MoreApps_Holder> {
        ArrayList<Ads_MoreApps> data = new ArrayList<>();
        Context context;

        public AdViewAdapter() {

        }

        public AdViewAdapter(Context context, ArrayList<Ads_MoreApps> data) {
            // Keeps the caller's list reference rather than a copy, so getItemCount follows that
            // same list.
            this.data = data;
            this.context = context;
        }

        @Override
        public Ads_MoreApps_Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            //create a new view
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ads_adview_listitem, parent, false);
            Ads_MoreApps_Holder viewHolder = new Ads_MoreApps_Holder(v);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(Ads_MoreApps_Holder holder, int position) {
            // get element from the dataset at this position
            Ads_MoreApps adData = data.get(position);
            // Picasso loads the icon URL from the server data into the cell's image view without
            // blocking the bind.
            Picasso.with(context).load(adData.getApp_icon()).into(holder.appicon);
            // The font is created from the asset file again on every bind.
            Typeface type2 = Typeface.createFromAsset(getAssets(),"Caviar_Dreams_Bold.ttf");
            holder.appname.setTypeface(type2);
            holder.appname.setText(adData.getApp_name());


        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

}
