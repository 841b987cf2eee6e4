/*
 * Builds a bare WebView in code, makes it fill the screen and loads the privacy policy address
 * held in Ads_Static_Data.
 */
package dorrezo.carrom.king.Ads;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

/**
 * Shows the privacy policy page.
 */
public class ActivityPrivacyPolicy extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(Ads_Static_Data.PRIVACY_POLICY);
    }
}
