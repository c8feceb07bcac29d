package fi.pridavia.appconfig.applist;

/**
 * Kinds of list entries, in the order the list shows them.
 */
public enum AppType {
	DEFAULTS, LAUNCHER, NORMAL
}
