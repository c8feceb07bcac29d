/*
 * Holds one listed app: the package name, label and type are fixed, and the enabled flag is
 * flipped in place by a tap.
 */
package fi.pridavia.appconfig.applist;

/**
 * One row of the application list.
 */
public class AppEntry {

	public final String packageName;
	public final String label;
	public final AppType type;
	public boolean enabled;

	public AppEntry(String packageName, String label, AppType type, boolean enabled) {
		this.packageName = packageName;
		this.label = label;
		this.type = type;
		this.enabled = enabled;
	}
}
