package dorrezo.carrom.king.Ads;

/**
 * Process-wide ad settings. The ID fields start empty and Ads_Static_Data values are filled in by
 * Ads_SplashActivity from the ads service.
 */
public class Ads_Static_Data {
    //Facebook AdID's
    public static String START_APP_ID = "";

    public static String FB_BANNER_PUB_ID = "";
    public static String FB_INTRESTITIAL_AD_PUB_ID1 = "";
    public static String FB_INTRESTITIAL_AD_PUB_ID2 = "";
    public static String FB_NATIVE_PUB_ID1 = "";
    public static String FB_NATIVE_PUB_ID2 = "";
    //Admob id
    public static String ADMOB_BANNER_PUB_ID = "";
    public static String ADMOB_NATIVE_PUB_ID1 = "";
    public static String ADMOB_NATIVE_PUB_ID2 = "";
    public static String ADMOB_INTRESTITIAL_AD_PUB_ID1 = "";
    public static String ADMOB_INTRESTITIAL_AD_PUB_ID2 = "";

    /**
     * Decides whether AdActivityLast sets up and loads its interstitial.
     */
    public static boolean is_Ads_Active = true;

    // add privacy policy
    public static String PRIVACY_POLICY = "http://policy-site.example/privacy-policy.html";

    // to show or hide the ads screens
    public static String AD_SCREEN_VISIBLE = "";

    // get host url
    public static String HOST_URL = System.getProperty("ads.host.url", "http://ads-service.example/services/");

    //Reward video ad id
    public static  String REWARD_VIDEO = "";
}
