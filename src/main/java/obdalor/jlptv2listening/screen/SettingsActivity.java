/*
 * Shows a settings screen whose preference list is built from an XML resource. Both the OK button
 * and the toolbar up arrow leave the screen by way of the back-press handling.
 */
package obdalor.jlptv2listening.screen;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

import obdalor.jlptv2listening.R;

public class SettingsActivity extends AppCompatActivity {
    public static final int defaultCode = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        findViewById(R.id.btnOK).setOnClickListener(v -> onBackPressed());
        // Using replace rather than add swaps out any fragment already in the settings container,
        // so a recreated activity does not stack a second list on top of the first.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings, new SettingsFragment())
                .commit();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        // Returning true reports the up navigation as handled.
        return true;
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);
        }
    }
}
