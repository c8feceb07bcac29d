package fi.pridavia.appconfig.applist;

/**
 * Refreshes the list once more after new items are set.
 */
class DelayedRefreshTask implements Runnable {

	private final AppListAdapter adapter;

	DelayedRefreshTask(AppListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		adapter.notifyDataSetChanged();
	}
}
