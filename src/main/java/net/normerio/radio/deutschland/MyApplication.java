package net.normerio.radio.deutschland;

import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;

import net.normerio.radio.deutschland.activities.SettingActivity;
import net.normerio.radio.deutschland.utils.Constant;

public class MyApplication extends Application {

    /** Set when ads are turned off: plays then skip the random interstitial. */
    public static boolean adsDisabled = false;
    /** Set while no interstitial may be shown. */
    public static boolean interstitialBlocked = false;

    private static FirebaseAnalytics analytics;

    public static FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        analytics = FirebaseAnalytics.getInstance(this);
        // The setting is kept across restarts; the playback service reads it from Constant.
        Constant.stopOnCall = SettingActivity.isStopOnCall(this);
    }
}
