/**
 * Raised by MultiplePlanCreator when an execution plan cannot be built.
 */
@SuppressWarnings("serial")
public class MPCException extends Exception {
	/**
	 * @param message why the plan could not be built
	 */
	public MPCException(String message) {
		// The message names the scan and, where known, the server's error text.
		super(message);
	}
}
