package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import net.normerio.radio.deutschland.R;
import net.normerio.radio.deutschland.activities.BaseActivity;

/**
 * Asks for a rating once the app has been launched often enough. Rating ends the reminders;
 * "later" counts the launches again from zero.
 */
public class AppReminder {

    private static final String PREFS = "app_reminder";
    private static final String LAUNCHES = "launches";
    private static final String DONE = "done";
    private final Context context;
    private int launchTimes = 10;
    private int minEvents;
    private boolean debug;

    private AppReminder(Context context) {
        this.context = context;
    }

    public static AppReminder with(Context context) {
        return new AppReminder(context);
    }

    public AppReminder setLaunchTimes(int launchTimes) {
        this.launchTimes = launchTimes;
        return this;
    }

    /** Kept for the caller; the app records no events of its own, so launches alone decide. */
    public AppReminder setMinEvents(int minEvents) {
        this.minEvents = minEvents;
        return this;
    }

    /** With debug on, the dialog shows on every launch. */
    public AppReminder setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /** Counts one launch. */
    public static void register(Context context) {
        SharedPreferences preferences = preferences(context);
        preferences.edit().putInt(LAUNCHES, preferences.getInt(LAUNCHES, 0) + 1).apply();
    }

    public void show() {
        SharedPreferences preferences = preferences(context);
        if (preferences.getBoolean(DONE, false)
                || !debug && preferences.getInt(LAUNCHES, 0) < launchTimes) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, (dialog, which) -> {
                    preferences.edit().putBoolean(DONE, true).apply();
                    ((BaseActivity) context).rateApp();
                })
                .setNegativeButton(R.string.later, (dialog, which) -> preferences.edit().putInt(LAUNCHES, 0).apply())
                .show();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
