import java.util.Hashtable;

/**
 * The cache of repository data (the allowable questions) read from one server: the portal
 * keeps one for its own server, each outpost one for its remote server.
 */
@SuppressWarnings("serial")
public class RepCache extends Hashtable {
	/** Makes an empty cache. */
	public RepCache() {
		super();
	}

	/**
	 * Empties the cache, so that the data is read from the server again.
	 */
	public void clearCache() {
		// The next lookups find nothing, so callers read the data from the server again.
		clear();
	}
}
