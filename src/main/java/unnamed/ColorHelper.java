/*
 * Reads and writes the two theme colours in the shared "settings" preferences. Until setColors is
 * called, the getters fall back to the colorPrimary and colorAccent resources, so a fresh install
 * shows the default theme.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import net.normerio.radio.deutschland.R;

/**
 * The theme colours chosen in the settings, kept in the app's preferences.
 */
public class ColorHelper {

    private static final String PREF_PRIMARY = "theme_primary";
    private static final String PREF_SECONDARY = "theme_secondary";
    private final Context context;

    public ColorHelper(Context context) {
        this.context = context;
    }

    /**
     * SettingActivity keeps its stop-on-call flag in this same file, so keys used here must not
     * clash with it.
     */
    public static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public int getPrimaryColor() {
        return preferences(context).getInt(PREF_PRIMARY, ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public int getSecondaryColor() {
        return preferences(context).getInt(PREF_SECONDARY, ContextCompat.getColor(context, R.color.colorAccent));
    }

    /**
     * Both colours are written in one edit, so the primary and secondary colours change together.
     */
    public void setColors(int primary, int secondary) {
        preferences(context).edit().putInt(PREF_PRIMARY, primary).putInt(PREF_SECONDARY, secondary).apply();
    }
}
