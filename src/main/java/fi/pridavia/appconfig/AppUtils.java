package fi.pridavia.appconfig;

import android.content.Context;
import android.os.Build;

/**
 * App-wide values for the library code, which can't name the app's own classes.
 */
public class AppUtils {

	/** The running API level, which the list code branches on. */
	public static final int sdkVersion = Build.VERSION.SDK_INT;

	private static Context context;

	/**
	 * Returns the application context that the app hands in at start.
	 */
	public static Context getContext() {
		return context;
	}

	public static void setContext(Context appContext) {
		context = appContext;
	}
}
