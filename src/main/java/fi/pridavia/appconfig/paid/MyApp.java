/*
 * Sets the application up at start: it stores the application context for the library code, hands
 * in the package type resolver that the list needs, and then applies the saved language.
 * applyLanguage uses the phone's locale for "system" and otherwise builds a locale from the code;
 * it updates the app's resources only when that locale differs from the current one.
 */
package fi.pridavia.appconfig.paid;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import fi.pridavia.appconfig.AppPreferences;
import fi.pridavia.appconfig.AppUtils;
import fi.pridavia.appconfig.ui.BaseAppListActivity;

import java.util.Locale;

public class MyApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run first, because the preferences and applyLanguage below both read this context.
		AppUtils.setContext(getApplicationContext());
		BaseAppListActivity.setTypeResolver(new PackageTypeResolver());
		applyLanguage(AppPreferences.getPreferences().getString("language_key", "system"));
	}

	public static Context getContext() {
		return AppUtils.getContext();
	}

	/**
	 * Applies the language ("system" for the phone's own) to the app. Returns true only when the
	 * app's locale changes.
	 */
	@SuppressWarnings("deprecation")
	public static boolean applyLanguage(String language) {
		Locale locale = language.equals("system") ? Resources.getSystem().getConfiguration().locale
				: new Locale(language);
		Resources res = getContext().getResources();
		Configuration config = new Configuration(res.getConfiguration());

		if (locale.equals(config.locale)) {
			return false;
		}
		Locale.setDefault(locale);
		config.locale = locale;
		res.updateConfiguration(config, res.getDisplayMetrics());
		return true;
	}
}
