package fi.pridavia.appconfig.paid;

import android.content.Intent;
import android.content.pm.PackageManager;

import fi.pridavia.appconfig.applist.AppType;
import fi.pridavia.appconfig.applist.TypeResolver;

/**
 * Determines whether given package is a special package (defaults, launcher) or a normal app.
 */
public class PackageTypeResolver implements TypeResolver {

		/**
		 * Determines the type of given package. There are three possible results:
		 * <ul>
		 *    <li>Package is the system defaults entry ({@link AppType#DEFAULTS}).</li>
		 *    <li>Package is a launcher app ({@link AppType#LAUNCHER}).</li>
		 *    <li>Package is a normal app ({@link AppType#NORMAL}).</li>
		 * </ul>
		 * Returns null if the package has neither a home activity nor a launch intent.
		 */
		@Override
		public AppType resolveType(String packageName) {
			AppType type;

			// "system defaults" is a pseudo package name, not an installed app.
			if (packageName.equals("system defaults")) {
				type = AppType.DEFAULTS;
			} else {
				PackageManager pm = MyApp.getContext().getPackageManager();
				// The home check comes first, so a package with a home activity is a launcher even
				// if it also has a launch intent.
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setPackage(packageName);
				type = (pm.resolveActivity(intent, 0) != null) ? AppType.LAUNCHER :
						(pm.getLaunchIntentForPackage(packageName) != null) ? AppType.NORMAL : null;
			}
			return type;
		}

}
