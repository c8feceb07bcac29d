package fi.pridavia.appconfig.applist;

import android.widget.TextView;

/**
 * The row view and the app it shows, kept in the row's tag.
 */
class ViewHolder {

	TextView textView;
	AppEntry app;
}
