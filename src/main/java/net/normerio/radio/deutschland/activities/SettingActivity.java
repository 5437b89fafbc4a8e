/*
 * Builds the settings screen from resource arrays: one radio button per theme name, checked when
 * that theme's primary colour equals the stored one, plus a stop-on-call switch. Choosing a theme
 * stores both of its colours through ColorHelper and raises Constant.isThemeChanged. Toggling the
 * switch updates Constant.stopOnCall at once and saves it in the same "settings" preferences that
 * isStopOnCall reads.
 */
package net.normerio.radio.deutschland.activities;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import net.normerio.radio.deutschland.R;
import net.normerio.radio.deutschland.utils.Constant;

import unnamed.ColorHelper;

/**
 * Theme colours and stop-on-call, both kept across restarts.
 */
public class SettingActivity extends AppCompatActivity {

    private static final String PREF_STOP_ON_CALL = "stop_on_call";

    /**
     * Returns true when nothing has been saved yet, which matches the starting value of
     * Constant.stopOnCall.
     */
    public static boolean isStopOnCall(Context context) {
        return ColorHelper.preferences(context).getBoolean(PREF_STOP_ON_CALL, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        ColorHelper colorHelper = new ColorHelper(this);
        String[] names = getResources().getStringArray(R.array.theme_names);
        TypedArray primary = getResources().obtainTypedArray(R.array.theme_primary);
        TypedArray secondary = getResources().obtainTypedArray(R.array.theme_secondary);
        RadioGroup themeGroup = findViewById(R.id.radioGroup_theme);
        for (int i = 0; i < names.length; i++) {
            RadioButton button = new RadioButton(this);
            // Ids start at 1, not 0, and the listener below subtracts 1 to get back the array
            // index; e.g. the third theme gets id 3 and its colours are read at index 2.
            button.setId(i + 1);
            button.setText(names[i]);
            themeGroup.addView(button);
            // When the stored colour matches no theme, no button is checked.
            if (primary.getColor(i, 0) == colorHelper.getPrimaryColor()) {
                themeGroup.check(button.getId());
            }
        }
        themeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            colorHelper.setColors(primary.getColor(checkedId - 1, 0), secondary.getColor(checkedId - 1, 0));
            // BaseActivity.onResume re-applies the colours once it sees this.
            Constant.isThemeChanged = true;
        });

        SwitchCompat stopOnCall = findViewById(R.id.switch_stop_on_call);
        // Shows the in-memory value, which MyApplication loaded from the preferences at start-up.
        stopOnCall.setChecked(Constant.stopOnCall);
        stopOnCall.setOnCheckedChangeListener((button, checked) -> {
            Constant.stopOnCall = checked;
            ColorHelper.preferences(this).edit().putBoolean(PREF_STOP_ON_CALL, checked).apply();
        });
    }
}
