/*
 * Shows the phone's apps in a list backed by the adapter, which a background load fills and the
 * search field or the enabled-only menu item narrows. On create it starts the background service
 * on a fresh start only, then builds entries off the UI thread with the type resolver the
 * application set, and hands them to the adapter. A tap flips an app's enabled flag and saves it
 * under its package name, which the next load reads back. The tapped package is remembered so
 * that, once a filter result is published, the list scrolls to that row if it is still shown.
 */
package fi.pridavia.appconfig.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import fi.pridavia.appconfig.AppPreferences;
import fi.pridavia.appconfig.R;
import fi.pridavia.appconfig.applist.AppEntry;
import fi.pridavia.appconfig.applist.AppListAdapter;
import fi.pridavia.appconfig.applist.AppType;
import fi.pridavia.appconfig.applist.FilterCallback;
import fi.pridavia.appconfig.applist.TypeResolver;
import fi.pridavia.appconfig.service.BackgroundService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the phone's apps with a search field; tapping an app toggles its enabled state.
 */
public class BaseAppListActivity extends ListActivity implements FilterCallback {

	// The library can't name the app's resolver class, so the application hands it in at start.
	private static TypeResolver typeResolver;

	private AppListAdapter adapter;
	private EditText searchField;
	/**
	 * Set by the menu item's checked state; while it is true, applyFilter ignores the search text.
	 */
	private boolean enabledOnly;
	/**
	 * Package of the last tapped row, null until the first tap, used to keep that row in view
	 * after filtering.
	 */
	private String lastTapped;

	public static void setTypeResolver(TypeResolver resolver) {
		typeResolver = resolver;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_list);
		// Empty until the loader has read the packages.
		adapter = new AppListAdapter(this, new ArrayList<AppEntry>(), this);
		setListAdapter(adapter);
		searchField = findViewById(R.id.search);
		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				applyFilter();
			}
		});
		// A recreation with saved state, such as a rotation, skips this, so the service is not
		// started again.
		if (savedInstanceState == null) {
			BackgroundService.start();
		}
		// Reading packages and labels runs on a background thread; onPostExecute hands the sorted
		// list to the adapter on the UI thread.
		new AsyncTask<Void, Void, List<AppEntry>>() {
			@Override
			protected List<AppEntry> doInBackground(Void... params) {
				return loadApps();
			}

			@Override
			protected void onPostExecute(List<AppEntry> items) {
				adapter.setItems(items);
			}
		}.execute();
	}

	/**
	 * Lists "system defaults", the home apps and the apps with a launch intent, sorted by type and
	 * then by label, as the adapter's sections expect.
	 */
	private List<AppEntry> loadApps() {
		PackageManager pm = getPackageManager();
		SharedPreferences prefs = AppPreferences.getPreferences();
		Set<String> packages = new LinkedHashSet<String>();
		// A pseudo-entry, not a package; the set drops a package found under both categories, e.g.
		// an app with a home and a launcher activity.
		packages.add("system defaults");
		for (String category : new String[] {Intent.CATEGORY_HOME, Intent.CATEGORY_LAUNCHER}) {
			for (ResolveInfo info : pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(category), 0)) {
				packages.add(info.activityInfo.packageName);
			}
		}
		List<AppEntry> items = new ArrayList<AppEntry>();
		for (String packageName : packages) {
			// typeResolver must be set before the first load or this call throws; a null type
			// leaves the package out of the list.
			AppType type = typeResolver.resolveType(packageName);
			if (type == null) {
				continue;
			}
			String label;
			try {
				// The defaults entry takes a localized label; a package the manager doesn't know
				// falls back to its package name as label.
				label = type == AppType.DEFAULTS ? getString(R.string.system_defaults)
						: pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
			} catch (PackageManager.NameNotFoundException e) {
				label = packageName;
			}
			// A package that was never tapped reads as disabled.
			items.add(new AppEntry(packageName, label, type, prefs.getBoolean(packageName, false)));
		}
		// Types compare in enum order, DEFAULTS then LAUNCHER then NORMAL; within a type, labels
		// ignore case, so Alpha, apple, Beta.
		Collections.sort(items, new Comparator<AppEntry>() {
			@Override
			public int compare(AppEntry a, AppEntry b) {
				int order = a.type.compareTo(b.type);
				return order != 0 ? order : a.label.compareToIgnoreCase(b.label);
			}
		});
		return items;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		AppEntry app = adapter.getItem(position);
		// Changes the shared entry itself, so the adapter shows the new state without a reload.
		app.enabled = !app.enabled;
		// Kept under the package name, which the next load reads.
		AppPreferences.getPreferences().edit().putBoolean(app.packageName, app.enabled).commit();
		lastTapped = app.packageName;
		// Redraws the rows so the changed state shows, in bold when enabled as the tests check.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onFilterPublished() {
		// Negative when the tapped package is not among the shown rows; the scroll position is
		// then left as it is.
		int position = adapter.indexOfKey(lastTapped);
		if (position >= 0) {
			getListView().setSelection(position);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.list_activity, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.enabled_only) {
			// The menu item's check mark holds the state; it is flipped here and copied into
			// enabledOnly.
			enabledOnly = !item.isChecked();
			item.setChecked(enabledOnly);
			applyFilter();
			return true;
		}
		if (id == R.id.start_service) {
			BackgroundService.start();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void applyFilter() {
		// The ternary binds looser than +, so the search text goes only into the label form, e.g.
		// "filter:label;ET"; the enabled form carries no value.
		adapter.getFilter().filter(enabledOnly ? "filter:enabled;" : "filter:label;" + searchField.getText());
	}
}
