package fi.pridavia.appconfig.applist;

/**
 * Tells the type of a package for the list; the app hands its own in.
 */
public interface TypeResolver {

	/**
	 * Returns the type of given package, or null if it is not to be listed.
	 */
	AppType resolveType(String packageName);
}
