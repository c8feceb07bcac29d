package fi.pridavia.appconfig.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import fi.pridavia.appconfig.AppPreferences;
import fi.pridavia.appconfig.AppUtils;
import fi.pridavia.appconfig.R;

/**
 * The app's started background service. It shows an ongoing notification unless the settings
 * hide it, and reads the settings only when it is created.
 */
public class BackgroundService extends Service {

	private static boolean running;

	public static void start() {
		Context context = AppUtils.getContext();
		context.startService(new Intent(context, BackgroundService.class));
	}

	public static void stop() {
		Context context = AppUtils.getContext();
		context.stopService(new Intent(context, BackgroundService.class));
	}

	/**
	 * Stops and starts the service, if it runs, so that it reads the new settings.
	 */
	public static void restart() {
		if (running) {
			stop();
			start();
		}
	}

	public static boolean isRunning() {
		return running;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();
		running = true;
		if (AppPreferences.getPreferences().getString("notification_key", "show").equals("show")) {
			startForeground(1, new Notification.Builder(this)
					.setSmallIcon(android.R.drawable.sym_def_app_icon)
					.setContentTitle(getString(R.string.app_name))
					.setContentText(getString(R.string.service_running))
					.setOngoing(true)
					.build());
		}
	}

	@Override
	public void onDestroy() {
		running = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
