/**
 * Raised when an EPIC command on the server (file and directory operations, server queries)
 * or an SMTP exchange fails.
 */
@SuppressWarnings("serial")
public class EpicException extends Exception {
	/**
	 * @param message what failed
	 */
	public EpicException(String message) {
		super(message);
	}
}
