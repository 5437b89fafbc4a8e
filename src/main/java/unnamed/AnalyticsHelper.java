/*
 * Logs a Firebase Analytics app-open event, with no parameters, for the given activity.
 */
package unnamed;

import android.app.Activity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsHelper {

    /** Logs the app's opening. */
    public static void init(Activity activity) {
        FirebaseAnalytics.getInstance(activity).logEvent(FirebaseAnalytics.Event.APP_OPEN, null);
    }
}
