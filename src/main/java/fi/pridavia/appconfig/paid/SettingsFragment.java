/*
 * Preference screen used from API 11, hosted by SettingsActivity. It inflates the preferences,
 * attaches a PreferenceSummaryUpdater to the host and detaches it in onDestroy.
 */
package fi.pridavia.appconfig.paid;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

@SuppressLint("NewApi")
public class SettingsFragment extends PreferenceFragment {

	private PreferenceSummaryUpdater updater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences);
		ListPreference languagePref = (ListPreference) findPreference("language_key");
		ListPreference notificationPref = (ListPreference) findPreference("notification_key");
		// The cast requires the host to be SettingsActivity, which createIntent arranges through
		// EXTRA_SHOW_FRAGMENT.
		updater = new PreferenceSummaryUpdater((SettingsActivity) getActivity(), languagePref, notificationPref);
	}

	@Override
	public void onDestroy() {

		updater.detach();
		super.onDestroy();
	}
}
