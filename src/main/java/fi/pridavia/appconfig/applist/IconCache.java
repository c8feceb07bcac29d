package fi.pridavia.appconfig.applist;

import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

/**
 * Icons by package name, bounded in kilobytes.
 */
class IconCache extends LruCache<String, Drawable> {

	IconCache(AppListAdapter adapter, int maxKilobytes) {
		super(maxKilobytes);
	}

	@Override
	protected int sizeOf(String packageName, Drawable icon) {
		// Four bytes a pixel; an icon with no intrinsic size still counts as one kilobyte.
		return Math.max(1, icon.getIntrinsicWidth() * icon.getIntrinsicHeight() * 4 / 1024);
	}
}
