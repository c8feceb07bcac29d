package fi.pridavia.appconfig;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings and enabled apps.
 */
public class AppPreferences {

	/**
	 * Returns the default shared preferences, the ones the settings screen writes, so that
	 * listeners registered here hear its changes.
	 */
	public static SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(AppUtils.getContext());
	}
}
