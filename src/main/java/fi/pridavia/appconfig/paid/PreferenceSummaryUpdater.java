/*
 * Keeps two ListPreference summaries showing their selected entry and reacts to their changes. A
 * language change that MyApp.applyLanguage reports as applied commits the preferences, restarts
 * BackgroundService, sets result 1 and relaunches the settings screen. A notification change
 * commits and restarts the service. The owner must call detach, or the listener stays registered.
 */
package fi.pridavia.appconfig.paid;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;

import fi.pridavia.appconfig.AppPreferences;
import fi.pridavia.appconfig.service.BackgroundService;

class PreferenceSummaryUpdater implements SharedPreferences.OnSharedPreferenceChangeListener {

	private final SettingsActivity activity;
	private final ListPreference languagePref;
	private final ListPreference notificationPref;

	public PreferenceSummaryUpdater(SettingsActivity activity, ListPreference languagePref, ListPreference notificationPref) {

		this.languagePref = languagePref;
		languagePref.setSummary(languagePref.getEntry());
		this.notificationPref = notificationPref;
		notificationPref.setSummary(notificationPref.getEntry());
		this.activity = activity;
		AppPreferences.getPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {

		if (key.equals("language_key")) {
			// The relaunch happens only when applyLanguage returns true; "system" is the default
			// value.
			if (MyApp.applyLanguage(sp.getString(key, "system"))) {
				// Commit before the service is restarted.
				sp.edit().commit();
				BackgroundService.restart();
				Intent i = activity.getIntent();
				// Result 1 is what AppListActivity.onActivityResult treats as a restart request.
				activity.setResult(1);
				activity.finish();
				activity.startActivity(i);
			}
			languagePref.setSummary(languagePref.getEntry());
		} else if (key.equals("notification_key")) {
			// Commit before service is restarted.
			sp.edit().commit();
			BackgroundService.restart();
			notificationPref.setSummary(notificationPref.getEntry());
		}
	}

	public void detach() {
		AppPreferences.getPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

}
