/**
 * Raised by the helper classes (LxQuestion, LxmpUtils, OutPost, URLInfo, getFilefromServer,
 * UserManager) when a request to the server or a file operation fails.
 */
@SuppressWarnings("serial")
public class JHLException extends Exception {
	/**
	 * @param message what failed
	 */
	public JHLException(String message) {
		// The message is the text returned by getMessage.
		super(message);
	}
}
