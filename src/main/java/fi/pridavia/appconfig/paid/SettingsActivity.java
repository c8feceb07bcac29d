package fi.pridavia.appconfig.paid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

/**
 * Settings menu. In Android 3.0 and above the menu is displayed by {@link SettingsFragment}.
 * In older versions we implement a PreferenceActivity directly.
 */
public class SettingsActivity extends PreferenceActivity {

	private PreferenceSummaryUpdater updater;

	/**
	 * Creates activity intent suitable for launching this activity. Can be used as an argument for
	 * {@link android.content.Context#startActivity(android.content.Intent)} flow.
	 */
	@SuppressLint("InlinedApi")
	public static Intent createIntent(Context context) {

		Intent intent = new Intent(context, SettingsActivity.class);

		// From API 11, the activity shows SettingsFragment directly with no header list.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsFragment.class.getName());
			intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
		}
		return intent;
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		// Any other fragment name passed through the intent is refused.
		return SettingsFragment.class.getName().equals(fragmentName);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only here does the activity create its own updater. On API 11+ SettingsFragment owns one
		// and updater stays null, hence the check in onDestroy.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

			// On older Android versions, we use a traditional PreferenceActivity instead of PreferenceFragment.
			addPreferencesFromResource(R.xml.preferences);
			ListPreference languagePref = (ListPreference) findPreference("language_key");
			ListPreference notificationPref = (ListPreference) findPreference("notification_key");
			updater = new PreferenceSummaryUpdater(this, languagePref, notificationPref);
		}
	}

	@Override
	protected void onDestroy() {
		if (updater != null) {
			updater.detach();
		}
		super.onDestroy();
	}

}
