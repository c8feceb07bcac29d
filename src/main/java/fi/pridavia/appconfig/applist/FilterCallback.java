package fi.pridavia.appconfig.applist;

/**
 * Callback from {@link AppListAdapter} when its list filter is applied.
 */
public interface FilterCallback {

	/**
	 * Called when the list has been filtered.
	 */
	void onFilterPublished();
}
