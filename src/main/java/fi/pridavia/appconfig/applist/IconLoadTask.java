package fi.pridavia.appconfig.applist;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

/**
 * Loads an app's icon off the UI thread into the icon cache and sets it on the row.
 */
class IconLoadTask extends AsyncTask<Void, Void, Drawable> {

	private final AppListAdapter adapter;
	private final ViewHolder holder;
	private final AppEntry app;

	IconLoadTask(AppListAdapter adapter, ViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
		this.app = holder.app;
	}

	@Override
	protected Drawable doInBackground(Void... params) {
		Context context = adapter.getContext();
		PackageManager pm = context.getPackageManager();
		Drawable icon;

		try {
			icon = pm.getApplicationIcon(app.packageName);
		} catch (PackageManager.NameNotFoundException e) {
			// Also "system defaults", which is no installed package.
			icon = pm.getDefaultActivityIcon();
		}
		// setCompoundDrawables needs bounds, the same as the placeholder's.
		int size = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
		icon.setBounds(0, 0, size, size);
		adapter.iconCache.put(app.packageName, icon);
		return icon;
	}

	@Override
	protected void onPostExecute(Drawable icon) {
		// Rows are recycled: the holder may show another app by now.
		if (holder.app == app) {
			holder.textView.setCompoundDrawables(icon, null, null, null);
		}
	}
}
