/**
 * Portal-wide settings.
 */
public class LsPars
{
	/** Debug mode: extra console output and debug behaviour in several places. */
	public static boolean DEBUG_MODE = false;

	/**
	 * @param bDebug true to switch debug mode on
	 */
	public static void setDebug(boolean bDebug)
	{
		// Static, so the setting applies to the whole portal at once.
		DEBUG_MODE = bDebug;
	}
}
