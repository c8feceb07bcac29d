/*
 * Filters the adapter's full list on the Filter worker thread and applies the result on the UI
 * thread. The constraint text up to and including the first ";" picks the mode and the rest,
 * upper-cased, is the value: "filter:label;ma" gives mode "filter:label;" and value "MA". Without
 * a ";" the mode becomes "" and matches nothing. publishResults stores the result list and
 * highlight query back in the adapter, refills it, then calls the callback.
 */
package fi.pridavia.appconfig.applist;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Filters the application list either by enabled state or by label (case-insensitive).
 * The constraint has the form "filter:&lt;type&gt;;&lt;value&gt;".
 */
class AppListFilter extends Filter {

	final AppListAdapter adapter;

	AppListFilter(AppListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		FilterResults results = new FilterResults();

		if (constraint == null || constraint.length() == 0) {
			// An empty constraint hands back allItems itself, not a copy.
			results.values = adapter.allItems;
			results.count = adapter.allItems.size();
			return results;
		}
		String cstr = constraint.toString();
		int p = cstr.indexOf(";");
		String filter = cstr.substring(0, p + 1);
		String value = "";

		if (p + 1 < cstr.length()) {
			value = cstr.substring(p + 1).toUpperCase(Locale.getDefault());
		}
		List<AppEntry> all = adapter.allItems;
		List<AppEntry> items = new ArrayList<AppEntry>();

		for (AppEntry app : all) {
			// A mode other than the two known ones adds nothing, giving an empty result.
			if (filter.equals("filter:enabled;")) {
				if (app.enabled) {
					items.add(app);
				}
			} else if (filter.equals("filter:label;")) {
				String label = app.label.toUpperCase(Locale.getDefault());

				if (label.contains(value)) {
					items.add(app);
				}
			}
		}
		results.values = items;
		results.count = items.size();
		return results;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		// Cleared first so a non-label filter also removes the highlight.
		adapter.filterText = null;
		if (constraint != null && constraint.length() != 0) {
			String cstr = constraint.toString();
			int p = cstr.indexOf(";");
			String filter = cstr.substring(0, p + 1);
			String value = "";

			if (p + 1 < cstr.length()) {
				value = cstr.substring(p + 1).toUpperCase(Locale.getDefault());
			}
			if (filter.equals("filter:label;")) {
				adapter.filterText = value;
			}
		}
		adapter.visibleItems = (List<AppEntry>) results.values;
		// With no matches the storage is emptied and the data set invalidated rather than changed.
		if (results.count == 0) {
			adapter.sectionNames = null;
			adapter.clear();
			adapter.notifyDataSetInvalidated();
		} else {
			adapter.setNotifyOnChange(false);
			adapter.clear();
			adapter.addItems(adapter.visibleItems);
			adapter.notifyDataSetChanged();
		}
		if (adapter.callback != null) {
			adapter.callback.onFilterPublished();
		}
	}
}
