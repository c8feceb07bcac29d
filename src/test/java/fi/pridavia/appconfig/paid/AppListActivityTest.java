/*
 * Runs the app list activity end to end under Robolectric with four fake packages: two launcher
 * apps, a home app and one with no main activity. Async tasks are queued in the background list
 * instead of run, so a test can open the activity, then run the app load and each icon load in
 * turn while idling the main looper in between; start does all of that. The list filter runs on
 * its own thread, so tests poll with waitForFilter before reading rows. Rows are read from the
 * ListView's child views in screen order.
 */
package fi.pridavia.appconfig.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fi.pridavia.appconfig.AppPreferences;
import fi.pridavia.appconfig.applist.AppType;
import fi.pridavia.appconfig.service.BackgroundService;

@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {

	private final List<Runnable> background = new ArrayList<Runnable>();
	private AppListActivity activity;
	private ListView list;

	@Before
	public void setUp() {
		// Background tasks wait here until the test runs them, so each step can be seen.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		install("com.example.zeta", "zeta", Intent.CATEGORY_LAUNCHER);
		install("com.example.alpha", "Alpha", Intent.CATEGORY_LAUNCHER);
		install("com.example.home", "My Home", Intent.CATEGORY_HOME);
		// Has no main activity, so neither intent query finds it and it is never listed.
		install("com.example.hidden", "Hidden");
	}

	/**
	 * Adds a package with the given label to the shadow package manager and, when categories are
	 * given, one ACTION_MAIN activity whose filter holds all of them, so the list's queries match
	 * it.
	 */
	static void install(String packageName, String label, String... categories) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.installPackage(info);
		if (categories.length > 0) {
			ComponentName main = new ComponentName(packageName, packageName + ".Main");
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			for (String category : categories) {
				filter.addCategory(category);
			}
			pm.addActivityIfNotPresent(main);
			pm.addIntentFilterForActivity(main, filter);
		}
	}

	private void start() {
		open();
		runBackground();
	}

	private void open() {
		activity = Robolectric.buildActivity(AppListActivity.class).setup().get();
		list = activity.getListView();
	}

	private void runBackground() {
		// Idles first so tasks posted during setup are queued; each finished task posts to the
		// main looper and may queue more, e.g. icon loads once the list shows, so the loop runs
		// until none are left.
		shadowOf(Looper.getMainLooper()).idle();
		while (!background.isEmpty()) {
			background.remove(0).run();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The list filter works on a thread of its own. */
	private void waitForFilter() throws InterruptedException {
		// About half a second of polling, 25 rounds of 20 ms, idling the main looper each time so
		// the filter's result gets published.
		for (int i = 0; i < 25; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private TextView row(int position) {
		return (TextView) list.getChildAt(position);
	}

	private boolean bold(int position) {
		Typeface typeface = row(position).getTypeface();
		// A null typeface counts as not bold.
		return typeface != null && (typeface.getStyle() & Typeface.BOLD) != 0;
	}

	private List<String> rows() {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			labels.add(row(i).getText().toString());
		}
		return labels;
	}

	@Test
	public void startListsDefaultsLaunchersThenAppsByLabelWithEnabledInBold() {
		AppPreferences.getPreferences().edit().putBoolean("com.example.alpha", true).commit();
		start();

		// The defaults row comes first, then the home app as the LAUNCHER type, then normal apps
		// by label ignoring case, so lower-case "zeta" is last.
		assertEquals(Arrays.asList("System defaults", "My Home", "Alpha", "App Config", "zeta"), rows());
		// Row 2 is Alpha, enabled through the preference before the start; row 4, zeta, is not.
		assertTrue(bold(2));
		assertFalse(bold(4));
		// A fresh start starts the background service.
		assertEquals(BackgroundService.class.getName(),
				shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void fastScrollGoesByFirstLettersOfNormalApps() {
		for (int i = 0; i < 50; i++) {
			// Labels cycle from A to Z, so fifty apps cover all 26 first letters; app 1 is "Bpp
			// 1", which sorts before "Bpp 27" as the first row under B.
			install("com.example.app" + i, (char) ('A' + i % 26) + "pp " + i, Intent.CATEGORY_LAUNCHER);
		}
		start();
		SectionIndexer indexer = (SectionIndexer) list.getAdapter();

		assertTrue(list.isFastScrollEnabled());
		assertEquals(26, indexer.getSections().length);
		assertEquals("Bpp 1", ((TextView) list.getAdapter().getView(indexer.getPositionForSection(1), null, list)).getText().toString());
	}

	@Test
	public void searchFiltersByLabelAndHighlightsTheMatch() throws Exception {
		start();
		EditText search = (EditText) activity.findViewById(R.id.search);

		// "ET" matches "zeta" at index 1 ignoring case, and the match is coloured from that index
		// in the theme colour.
		search.setText("ET");
		waitForFilter();
		assertEquals(Arrays.asList("zeta"), rows());
		Spanned text = (Spanned) row(0).getText();
		ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
		assertEquals(activity.getResources().getColor(R.color.apptheme_color), span.getForegroundColor());
		assertEquals(1, text.getSpanStart(span));

		search.setText("");
		waitForFilter();
		// Clearing the search shows all five rows again.
		assertEquals(5, rows().size());
	}

	@Test
	public void enabledOnlyMenuItemShowsEnabledAppsUntilUnchecked() throws Exception {
		AppPreferences.getPreferences().edit().putBoolean("com.example.alpha", true).commit();
		start();
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		((EditText) activity.findViewById(R.id.search)).setText("a");

		// With "a" typed, enabled-only still shows only Alpha, the one enabled app.
		activity.onOptionsItemSelected(menu.findItem(R.id.enabled_only));
		waitForFilter();
		assertEquals(Arrays.asList("Alpha"), rows());

		activity.onOptionsItemSelected(menu.findItem(R.id.enabled_only));
		waitForFilter();
		// Unchecking goes back to the label filter with "a", which drops only "My Home".
		assertEquals(Arrays.asList("System defaults", "Alpha", "App Config", "zeta"), rows());
	}

	@Test
	public void tapTogglesEnabledAndKeepsItAfterRestart() {
		start();
		// Row 2 is Alpha; the click goes through onListItemClick, which saves the flag.
		list.performItemClick(row(2), 2, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(bold(2));

		// A second start builds a new activity, which reads the saved flag back.
		start();
		assertTrue(bold(2));
		list.performItemClick(row(2), 2, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(bold(2));
		// The read defaults to true, so false proves the stored value.
		assertFalse(AppPreferences.getPreferences().getBoolean("com.example.alpha", true));
	}

	@Test
	public void rowsShowPlaceholderThenLoadedIconKeptInCache() {
		Drawable alphaIcon = new ColorDrawable(0xFFFF0000);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon("com.example.alpha", alphaIcon);
		open();
		// The list loads; the icon tasks wait.
		background.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		// Until its icon task runs, the row shows a ColorDrawable placeholder of colour 0.
		assertEquals(0, ((ColorDrawable) row(2).getCompoundDrawables()[0]).getColor());

		runBackground();
		assertSame(alphaIcon, row(2).getCompoundDrawables()[0]);
		// Packages the manager doesn't know, such as the defaults entry, get the default activity
		// icon.
		assertEquals(activity.getPackageManager().getDefaultActivityIcon().getClass(),
				row(0).getCompoundDrawables()[0].getClass());

		((android.widget.ArrayAdapter) list.getAdapter()).notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idle();
		// The redraw found every icon in the cache, so it queued no task.
		assertTrue(background.isEmpty());
		assertSame(alphaIcon, row(2).getCompoundDrawables()[0]);
	}

	@Test
	public void typeResolverPutsHomeBeforeLaunchIntentAndLeavesOthersOut() {
		install("com.example.both", "Both", Intent.CATEGORY_HOME, Intent.CATEGORY_LAUNCHER);
		PackageTypeResolver resolver = new PackageTypeResolver();

		assertEquals(AppType.DEFAULTS, resolver.resolveType("system defaults"));
		// A package with both home and launcher activities resolves as LAUNCHER; the one with no
		// main activity resolves to null.
		assertEquals(AppType.LAUNCHER, resolver.resolveType("com.example.both"));
		assertEquals(AppType.NORMAL, resolver.resolveType("com.example.zeta"));
		assertNull(resolver.resolveType("com.example.hidden"));
	}
}
