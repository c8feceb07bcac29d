/*
 * Tests the settings screen and its effects through the list activity: the language and
 * notification lists, relaunching the list in a new language, the service's notification, and the
 * broadcast sent to a service running under the free package. AsyncTasks run inline, so the list's
 * load has finished when setup returns. openSettings opens settings from the list's menu and
 * builds the activity from the intent the list sent, so results can be fed back to the list.
 */
package fi.pridavia.appconfig.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Collections;

import fi.pridavia.appconfig.AppPreferences;
import fi.pridavia.appconfig.service.BackgroundService;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private AppListActivity list;
	private ShadowApplication app;

	@Before
	public void setUp() {
		// The list loads on the calling thread, so each step is done when the call returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private void startList(Intent intent) {
		list = Robolectric.buildActivity(AppListActivity.class, intent).setup().get();
		app = shadowOf(list.getApplication());
	}

	private void selectMenuItem(int id) {
		RoboMenu menu = new RoboMenu(list);
		list.onCreateOptionsMenu(menu);
		list.onOptionsItemSelected(menu.findItem(id));
	}

	private SettingsActivity openSettings() {
		startList(null);
		selectMenuItem(R.id.show_settings);
		// The list starts settings for a result with request code 1, which the language test later
		// hands back.
		assertEquals(1, shadowOf(list).peekNextStartedActivityForResult().requestCode);
		return Robolectric.buildActivity(SettingsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	private static ListPreference preference(SettingsActivity settings, String key) {
		// The settings fragment is read as the first fragment of the settings activity.
		return (ListPreference) ((PreferenceFragment) settings.getFragmentManager().getFragments().get(0)).findPreference(key);
	}

	private static String className(Intent intent) {
		// Gives null when no intent was recorded, so asserts can expect null.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void settingsShowsBothListsWithChosenEntries() {
		SettingsActivity settings = openSettings();

		assertTrue(settings.getFragmentManager().getFragments().get(0) instanceof SettingsFragment);
		// With nothing saved, both lists show their default entries as summaries.
		assertEquals("System default", preference(settings, "language_key").getSummary());
		assertEquals("Show", preference(settings, "notification_key").getSummary());
	}

	@Test
	public void languageChangeRelaunchesListInThatLanguage() {
		SettingsActivity settings = openSettings();

		// Choosing a language ends settings with result 1 and starts settings itself again, as the
		// next checks show.
		preference(settings, "language_key").setValue("fi");
		assertEquals(1, shadowOf(settings).getResultCode());
		assertTrue(settings.isFinishing());
		assertEquals(SettingsActivity.class.getName(), className(shadowOf(settings).getNextStartedActivity()));

		// Android hands the result to the list for its request 1.
		shadowOf(list).callOnActivityResult(1, shadowOf(settings).getResultCode(), null);
		// The list finishes on that result, and its next started activity is the relaunch.
		assertTrue(list.isFinishing());
		// Cleared so that the checks below see only the relaunched list's service calls.
		app.clearStartedServices();
		// The service was not running, so the relaunched list stops the one it starts.
		startList(shadowOf(list).getNextStartedActivity());
		assertEquals(BackgroundService.class.getName(), className(app.getNextStoppedService()));
		// The first row shows the defaults label in Finnish, so the language took effect.
		assertEquals("Järjestelmän oletukset", ((TextView) list.getListView().getChildAt(0)).getText().toString());
		// A rotation recreates the list with the same intent; the service the user started since stays.
		Robolectric.buildActivity(AppListActivity.class, list.getIntent()).setup(new Bundle());
		// The recreated list with saved state stops no service.
		assertNull(app.getNextStoppedService());
	}

	@Test
	public void appliesSavedLanguageAtStartAndReportsOnlyChanges() {
		MyApp myApp = (MyApp) RuntimeEnvironment.getApplication();
		// The test starts in the system language, so applying it again changes nothing and gives
		// false.
		assertFalse(MyApp.applyLanguage("system"));

		AppPreferences.getPreferences().edit().putString("language_key", "fi").commit();
		// onCreate reads the saved "fi" and applies it to the app's resources.
		myApp.onCreate();
		assertEquals("fi", myApp.getResources().getConfiguration().locale.getLanguage());
		assertFalse(MyApp.applyLanguage("fi"));
		// Going back to the system language is a change, so it gives true.
		assertTrue(MyApp.applyLanguage("system"));
	}

	@Test
	public void serviceShowsOngoingNotificationUnlessHidden() {
		ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class).create();
		Notification notification = shadowOf(service.get()).getLastForegroundNotification();

		// The notification is ongoing and shows the app name and the running text.
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals("App Config", shadowOf(notification).getContentTitle());
		assertEquals("Running", shadowOf(notification).getContentText());
		service.destroy();

		AppPreferences.getPreferences().edit().putString("notification_key", "hide").commit();
		service = Robolectric.buildService(BackgroundService.class).create();
		// With "hide" saved, onCreate skips startForeground, so no notification is recorded.
		assertNull(shadowOf(service.get()).getLastForegroundNotification());
		service.destroy();
	}

	@Test
	public void notificationChangeRestartsOnlyARunningService() {
		SettingsActivity settings = openSettings();
		// Opening the list started the service; the record is cleared so only the setting's
		// effects are seen.
		app.clearStartedServices();

		preference(settings, "notification_key").setValue("hide");
		// Under Robolectric startService only records the intent, so no service is running and the
		// change restarts nothing.
		assertNull(app.getNextStoppedService());
		assertNull(app.getNextStartedService());

		// Creating the service directly sets the running flag, so the next change stops and starts
		// it.
		ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class).create();
		assertTrue(BackgroundService.isRunning());
		preference(settings, "notification_key").setValue("show");
		assertEquals(BackgroundService.class.getName(), className(app.getNextStoppedService()));
		assertEquals(BackgroundService.class.getName(), className(app.getNextStartedService()));
		assertEquals("Show", preference(settings, "notification_key").getSummary());
		service.destroy();
		// onDestroy clears the running flag.
		assertFalse(BackgroundService.isRunning());
	}

	@Test
	public void freeVersionServiceIsStoppedOnlyWhileItRuns() {
		startList(null);
		// With nothing running under the free package, the list sends no broadcast.
		assertTrue(app.getBroadcastIntents().isEmpty());

		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName("fi.pridavia.appconfig.free", BackgroundService.class.getName());
		info.started = true;
		info.pid = 1234;
		// Fakes a started service of the same class running under the free package.
		shadowOf((ActivityManager) list.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
		startList(null);
		selectMenuItem(R.id.start_service);

		// Once the fake is in place, two broadcasts are recorded; the later one carries the free
		// package's stop action and is addressed to that package.
		assertEquals(2, app.getBroadcastIntents().size());
		assertEquals("fi.pridavia.appconfig.free.STOP_SERVICE", app.getBroadcastIntents().get(1).getAction());
		assertEquals("fi.pridavia.appconfig.free", app.getBroadcastIntents().get(1).getComponent().getPackageName());
	}
}
