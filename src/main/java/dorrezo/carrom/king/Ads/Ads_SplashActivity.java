/*
 * Plays an entry animation, then fetches the ad configuration from the ad service. The
 * configuration's ad IDs and screen flag are stored in Ads_Static_Data's static fields, and the
 * StartApp SDK is initialised. After the fetch task finishes, whether or not it succeeded,
 * nextActivity waits 700 ms and opens AdActivityFirst or GameSelectorActivity. A separate task
 * reports a download to the server on the first launch only.
 */
package dorrezo.carrom.king.Ads;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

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
import org.json.JSONException;
import org.json.JSONObject;

public class Ads_SplashActivity extends AppCompatActivity {
    /**
     * The key under which the first-launch flag is stored, in a preferences file named after the
     * package.
     */
    private static String INSTALL_PREF = "install_pref_infius";
    private int theme;
    private Ads_SplashActivity mContext;
    private SharedPreferences sharedPreferences;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private int success = 0;


    /**
     * Receives the body returned by the download-counter request; nothing in this class reads it.
     */
    String result = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ads_activity_splash);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //set animation on the layout
        Animation mAnim = AnimationUtils.loadAnimation(this, R.anim.grow_from_bottomleft_to_topright);
        RelativeLayout mRlayout = (RelativeLayout) findViewById(R.id.rlayout);
        mRlayout.setAnimation(mAnim);

        mContext = Ads_SplashActivity.this;


        //setting start app to false
        StartAppAd.disableSplash();

        //fetch ad id
        new AdIDExitFetch().execute();

        //update install counter
        if (!checkNewInstall()) {
            // checkNewInstall returns false only on first launch, so the counter request is sent
            // once per install.
            new UpdateDownloadCounter().execute();
        }
    }

    // check if this app is install first time or not
    private boolean checkNewInstall() {
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        boolean install_pref = sharedPreferences.getBoolean(INSTALL_PREF, false);

        if (!install_pref) {
            // commit() writes synchronously, so the flag is saved before onCreate goes on.
            sharedPreferences.edit().putBoolean(INSTALL_PREF, true).commit();
        }
        return install_pref;
    }

    /**
     * Called from onPostExecute, so the Handler is bound to the main thread and the Runnable runs
     * there 700 ms later.
     */
    public void nextActivity() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A case-sensitive match on exactly "YES"; any other value, including one left
                // unchanged by a failed fetch, leads to GameSelectorActivity.
                if(Ads_Static_Data.AD_SCREEN_VISIBLE.equals("YES")){
                    Intent i = new Intent(Ads_SplashActivity.this, AdActivityFirst.class);
                    startActivity(i);
                    finish();
                }
                else {
                    Intent i = new Intent(Ads_SplashActivity.this, GameSelectorActivity.class);
                    startActivity(i);
                    finish();
                }
            }
        }, 700);
    }

    /**
     * Uses the same endpoint and request as the exit-ad fetch, but reads data.is_ad_screen_active
     * and the data.ad_data object of ad IDs.
     */
    public class AdIDExitFetch extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String adurl = Ads_Static_Data.HOST_URL + "get_all_ads_service.php";
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(adurl);
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                nameValuePairs.add(new BasicNameValuePair("packagename", getPackageName()));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                String result = EntityUtils.toString(response.getEntity());
                Log.i("getAdDataExit:", "" + mContext.getPackageName());
                Log.i("Response AdPopup: ", "" + result);

                if (result != null) {
                    JSONObject jsonObject = new JSONObject(result);
                    success = jsonObject.getInt("ResponseCode");
                    Boolean res = jsonObject.getBoolean("Result");
                    if (res && success == 1) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        // Assigned before ad_data is read. A missing key throws JSONException and
                        // stops the remaining assignments, so fields assigned earlier keep their
                        // new values and later ones keep their old values.
                        Ads_Static_Data.AD_SCREEN_VISIBLE = jsonObject1.getString("is_ad_screen_active");
                        JSONObject ad_id = jsonObject1.getJSONObject("ad_data");

                        Ads_Static_Data.FB_NATIVE_PUB_ID1 = ad_id.getString("f_native_ad_id1");
                        Ads_Static_Data.FB_NATIVE_PUB_ID2 = ad_id.getString("f_native_ad_id2");
                        Ads_Static_Data.FB_INTRESTITIAL_AD_PUB_ID1 = ad_id.getString("f_interstial_ad_id1");
                        Ads_Static_Data.FB_INTRESTITIAL_AD_PUB_ID2 = ad_id.getString("f_interstial_ad_id2");
                        Ads_Static_Data.FB_BANNER_PUB_ID = ad_id.getString("f_banner_ad_id");
                        Ads_Static_Data.REWARD_VIDEO = ad_id.getString("g_reward_ad_id");


                        Ads_Static_Data.ADMOB_NATIVE_PUB_ID1 = ad_id.getString("g_native_ad_id1");
                        Ads_Static_Data.ADMOB_NATIVE_PUB_ID2 = ad_id.getString("g_native_ad_id2");
                        Ads_Static_Data.ADMOB_INTRESTITIAL_AD_PUB_ID1 = ad_id.getString("g_interstial_ad_id1");
                        Ads_Static_Data.ADMOB_INTRESTITIAL_AD_PUB_ID2 = ad_id.getString("g_interstial_ad_id2");
                        Ads_Static_Data.ADMOB_BANNER_PUB_ID = ad_id.getString("g_banner_ad_id");

                        Ads_Static_Data.START_APP_ID = ad_id.getString("start_app_id");

                        // Reached only when every key above was present; it runs on the worker
                        // thread with the ID just fetched.
                        StartAppSDK.init(Ads_SplashActivity.this, Ads_Static_Data.START_APP_ID, true);
                    }
                }

            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            } catch (JSONException e) {
            }
            // Every exception is swallowed, so onPostExecute still calls nextActivity and startup
            // continues when offline.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            nextActivity();
        }
    }


    /**
     * Fire-and-forget: the request runs in the background and onPostExecute does nothing with the
     * outcome.
     */
    private class UpdateDownloadCounter extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... input) {
            updateDownloadCounter();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Posts the packagename field to HOST_URL + update_app_download_service.php and keeps the
     * response body in the result field; protocol and IO errors are ignored.
     */
    private void updateDownloadCounter() {
        String adurl = Ads_Static_Data.HOST_URL + "update_app_download_service.php";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(adurl);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("packagename", getPackageName()));

            //add parameters to the request body
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));


            HttpResponse response = httpclient.execute(httppost);
            String result = EntityUtils.toString(response.getEntity());
            this.result = result;
            Log.i("updateDownloadCounter: ", "" + getPackageName());
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }

    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }
}
