/*
 * Starts the Mobile Ads SDK for an activity and builds ad requests that carry no settings of their
 * own.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class AdUtils {

    public static void initialize(Activity activity) {
        MobileAds.initialize(activity);
    }

    public static AdRequest buildRequest(Context context) {
        return new AdRequest();
    }
}
