/*
 * Paid-edition app list screen built on BaseAppListActivity. On a fresh launch it sends an
 * explicit broadcast asking the free edition's BackgroundService to stop if that service is
 * running, and it does the same before the base class handles the start-service item. It opens
 * settings with request code 1; a result of 1 relaunches this activity with a "stop service" extra
 * that is true when BackgroundService is not running, so the new instance stops it again.
 */
package fi.pridavia.appconfig.paid;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import fi.pridavia.appconfig.AppUtils;
import fi.pridavia.appconfig.service.BackgroundService;
import fi.pridavia.appconfig.ui.BaseAppListActivity;

public class AppListActivity extends BaseAppListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A null state means a fresh launch, not a recreation.
		if (savedInstanceState == null && isServiceRunning())
		{
			// Stop the free version's service if it is running.
			sendStopServiceBroadcast();
		}
		super.onCreate(savedInstanceState);

		// Set by onActivityResult when the service was not running at relaunch, so the new
		// instance stops it again; a recreation keeps the intent, so only on a fresh start.
		if (savedInstanceState == null && getIntent().getBooleanExtra("stop service", false)) {
			BackgroundService.stop();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.list_activity_paid, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed;
		int id = item.getItemId();

		if (id == R.id.show_settings) {
			// Request code 1 is matched in onActivityResult; PreferenceSummaryUpdater sets result
			// 1 after a language change.
			startActivityForResult(SettingsActivity.createIntent(this),1);
			consumed = true;
		}
		else {
			if (id == R.id.start_service && isServiceRunning()) {
				sendStopServiceBroadcast();
			}
			// Every other item, including start_service, goes to the base class.
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the settings request ending with the restart result relaunches.
		if (requestCode != 1 || resultCode != 1) return;

		// Settings requested a restart: relaunch this activity.
		finish();
		startActivity(getIntent().putExtra("stop service", !BackgroundService.isRunning()));
	}

	private boolean isServiceRunning() {

		// Integer.MAX_VALUE lists all running services; a match needs the service class, the
		// free-edition package from resources, a started flag and a nonzero pid.
		for (ActivityManager.RunningServiceInfo info :
				((ActivityManager) AppUtils.getContext().getSystemService(ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
			if (BackgroundService.class.getName().equals(info.service.getClassName())
					&& getResources().getString(R.string.free_version_package).equals(info.service.getPackageName())
					&& info.started && info.pid != 0)
				return true;
		}
		return false;
	}

	private void sendStopServiceBroadcast() {

		Intent intent = new Intent("fi.pridavia.appconfig.free.STOP_SERVICE");
		// The explicit component limits delivery to that receiver in the free-edition package.
		intent.setClassName("fi.pridavia.appconfig.free", "fi.pridavia.appconfig.free.AppListActivity$StopServiceReceiver");
		sendBroadcast(intent);
	}
}
