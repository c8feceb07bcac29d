/*
 * Backs the application list: it keeps the full entry list and the currently shown subset, copies
 * the shown subset into the ArrayAdapter's own storage, and draws each row as a label with an icon
 * on its left. setItems resets both lists to the given list, while AppListFilter later replaces
 * visibleItems and filterText and refills the storage. getSections rebuilds sectionNames from
 * visibleItems, and both section lookups read that array, so it must run after the list changes.
 * Icons come from iconCache; on a miss a placeholder is shown and an IconLoadTask is started for
 * that row.
 */
package fi.pridavia.appconfig.applist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.TextView;

import fi.pridavia.appconfig.AppUtils;
import fi.pridavia.appconfig.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Array adapter for the application list with icons, filtering and section indexing.
 */
public class AppListAdapter extends ArrayAdapter<AppEntry> implements Filterable, SectionIndexer {

	/**
	 * Keyed by package name; getView reads it and starts an IconLoadTask on a miss.
	 */
	final LruCache<String, Drawable> iconCache;
	/**
	 * Sized to the system app-icon dimension so that rows without a loaded icon keep their text at
	 * the same indent as rows with one.
	 */
	private final Drawable placeholderIcon;
	private final ForegroundColorSpan highlightSpan;
	/**
	 * Upper-cased query of an active label filter, set by AppListFilter.publishResults; null or
	 * empty means rows are drawn without highlighting.
	 */
	String filterText;
	final FilterCallback callback;
	/**
	 * Unfiltered source list; visibleItems is the same instance until a filter publishes a new
	 * result.
	 */
	List<AppEntry> allItems;
	List<AppEntry> visibleItems;
	/**
	 * Only assigned by getSections (or nulled on reset), so the section lookups see the sections
	 * of the last getSections call.
	 */
	String[] sectionNames;

	public AppListAdapter(Context context, List<AppEntry> items, FilterCallback callback) {

		super(context, R.layout.list_row);
		highlightSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.apptheme_color));

		// Use 1/8th of the available memory (in kilobytes) for the icon cache.
		int iconSize = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
		// Worked example: a 64 MB heap gives 67108864 / 1024 = 65536 KB, so cacheSize is 8192.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		final int cacheSize = maxMemory / 8;

		iconCache = new IconCache(this, cacheSize);
		placeholderIcon = new ColorDrawable(Color.TRANSPARENT);
		placeholderIcon.setBounds(0, 0, iconSize, iconSize);
		this.callback = callback;
		// Runs last because it fills the storage and posts a task that uses this adapter.
		setItems(items);
	}

	public List<AppEntry> getAllItems() {
		return allItems;
	}

	@Override
	public Filter getFilter() {
		return new AppListFilter(this);
	}

	public List<AppEntry> getVisibleItems() {
		return visibleItems;
	}

	@Override
	public int getItemViewType(int position) {
		// Only one row layout exists, matching getViewTypeCount returning 1.
		return 0;
	}

	/**
	 * Linear search of the filtered list only; returns the first match, or -1 when the package is
	 * filtered out or absent.
	 */
	public int indexOfKey(String packageName) {
		int index = -1;

		for (int i = 0; i < visibleItems.size(); i++) {
			if (visibleItems.get(i).packageName.equals(packageName)) {
				index = i;
				break;
			}
		}
		return index;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Falls back to the last row when no row carries the section's key.
		int pos = visibleItems.size() - 1;

		// An index past the end is clamped to the last section.
		if (sectionIndex >= sectionNames.length) {
			sectionIndex = sectionNames.length - 1;
		}
		String sectionName = sectionNames[sectionIndex];

		// Starts at row sectionIndex: each earlier section takes at least one row, so section k
		// cannot begin before row k.
		for (int i = sectionIndex; i < visibleItems.size(); i++) {
			if (sectionKeyOf(visibleItems.get(i)).equals(sectionName)) {
				pos = i;
				break;
			}
		}
		return pos;
	}

	@Override
	public int getSectionForPosition(int pos) {
		// Rows whose key is not in sectionNames, such as "*" rows, map to section 0.
		int ret = 0;

		// Clamp a position beyond the end of the list to the last item.
		if (pos >= visibleItems.size()) {
			pos = visibleItems.size() - 1;
		}
		// Example: a row labelled "maps" has key "M"; with sectionNames ["C", "M"] the loop
		// returns 1.
		String sectionName = sectionKeyOf(visibleItems.get(pos));

		for (int i = 0; i < sectionNames.length; i++) {
			if (sectionName.equals(sectionNames[i])) {
				ret = i;
				break;
			}
		}
		return ret;
	}

	@Override
	public Object[] getSections() {
		List<String> sections = new ArrayList<String>();

		for (AppEntry application : visibleItems) {
			// DEFAULTS and LAUNCHER rows share the "*" key and get no section entry.
			if (application.type == AppType.NORMAL) {
				String key = sectionKeyOf(application);

				// Drops only consecutive repeats, so labels "Alpha", "Apple", "Beta" give ["A",
				// "B"]; each letter appears once only if the list is sorted by label.
				if (sections.size() == 0 || !key.equals(sections.get(sections.size() - 1))) {
					sections.add(key);
				}
			}
		}
		sectionNames = sections.toArray(new String[sections.size()]);
		return sectionNames;
	}

	@SuppressLint({"InlinedApi", "NewApi"})
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_row, parent, false);
			holder.textView = convertView.findViewById(R.id.app_row);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The holder is rebound on every call and is what IconLoadTask receives.
		holder.app = getItem(position);
		TextView view = holder.textView;

		if (filterText == null || filterText.length() == 0) {
			view.setText(holder.app.label, TextView.BufferType.NORMAL);
		} else {
			view.setText(holder.app.label, TextView.BufferType.SPANNABLE);
			// filterText is already upper-cased, so the label is upper-cased too before searching;
			// label "Maps" with filter "AP" gives pos 1 and a span over characters 1 to 3.
			int pos = holder.app.label.toUpperCase(Locale.getDefault()).indexOf(filterText);
			((Spannable) view.getText()).setSpan(highlightSpan, pos, pos + filterText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		Drawable icon = iconCache.get(holder.app.packageName);

		if (icon != null) {
			view.setCompoundDrawables(icon, null, null, null);
		} else {
			view.setCompoundDrawables(placeholderIcon, null, null, null);
			if (AppUtils.sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
				// From API 11 execute() runs tasks one at a time, so the thread pool executor is
				// chosen to load several icons in parallel.
				new IconLoadTask(this, holder).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new IconLoadTask(this, holder).execute();
			}
		}
		// Bold marks enabled apps.
		if (holder.app.enabled) {
			view.setTypeface(null, Typeface.BOLD);
		} else {
			view.setTypeface(null, Typeface.NORMAL);
		}
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	public void setItems(List<AppEntry> items) {
		// A new list is unfiltered, so any highlight is dropped.
		filterText = null;
		if (items == null) {
			allItems = null;
			visibleItems = null;
			sectionNames = null;
			clear();
			notifyDataSetInvalidated();
		} else {
			allItems = items;
			visibleItems = allItems;
			// Stops clear() and each add from notifying separately;
			// ArrayAdapter.notifyDataSetChanged turns auto-notify back on.
			setNotifyOnChange(false);
			clear();
			addItems(visibleItems);
			notifyDataSetChanged();
			// The Handler binds to the calling thread's looper, so the task runs there about 100
			// ms later.
			new Handler().postDelayed(
					new DelayedRefreshTask(this),
					100);
		}
	}

	@SuppressLint("NewApi")
	final void addItems(List<AppEntry> items) {

		// addAll exists only from API 11, so older versions add items one at a time.
		if (AppUtils.sdkVersion < Build.VERSION_CODES.HONEYCOMB) {
			for (AppEntry item : items) {
				add(item);
			}
		} else {
			addAll(items);
		}
	}

	/**
	 * Gets the section key of an app. All special items (defaults, launchers) are under "*" section.
	 */
	private String sectionKeyOf(AppEntry app) {
		String key;

		// An empty label gives the empty key "".
		if (app.label.length() != 0) {
			// Display normal applications under their own sections.
			if (app.type == AppType.DEFAULTS || app.type == AppType.LAUNCHER) {
				key = "*";
			} else {
				// Otherwise the key is the first character, upper-cased in the default locale.
				key = app.label.substring(0, 1).toUpperCase(Locale.getDefault());
			}
		} else {
			key = "";
		}
		return key;
	}
}
