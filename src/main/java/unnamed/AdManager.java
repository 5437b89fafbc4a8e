package unnamed;

import android.app.Activity;

/**
 * The app's interstitial wrapper. The ads SDK available here serves no interstitial, so none is
 * ever loaded and the caller's follow-up runs at once.
 */
public class AdManager {

    private static AdManager instance;
    private Activity activity;

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    /** Runs next once the interstitial is done, or at once when none can be shown. */
    public void showInterstitial(Runnable next) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(next);
        } else {
            next.run();
        }
    }
}
